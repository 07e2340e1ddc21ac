/*
 * Holds one box's ids, courseware ids, question and scoring fields, and its position both as float
 * corners and as integer start point and size.
 */
package com.orange.note.home.http.model.dot

/**
 * 存放box信息
 */
class BoxModal {
    var boxType: Int? = null
    var boxId: Int? = null

    var coursewareId: Int? = null
    var coursewareCopyId: Int? = null
    var coursewareTmatrixId: Int? = null

    var useType: Int? = null
    var questionId: Int? = null
    var contentType: Int? = null
    /**
     * Unlike the ids, geometry and score default to zero rather than null, so an unset box reads
     * as empty at the origin.
     */
    var llx: Float = 0f
    var lly: Float = 0f
    var urx : Float = 0f
    var ury: Float = 0f
    var startx: Int = 0
    var starty: Int = 0
    var width: Int = 0
    var height: Int = 0
    var scoreUnitNo: Int? = null
    var questionNo: Int? = null
    var subNo: Int? = null
    var correctMode: Int? = null
    var rightWrongMode: Boolean? = null
    var questionScore: Float = 0f

}
