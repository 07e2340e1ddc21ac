/*
 * Holds one problem's details. The ids and the question, analysis and answer texts are read-only
 * with null defaults, while the remark, answer text and image URL lists can be reassigned.
 */
package com.orange.note.camera.http.model

class ProblemDetailModel {
    val gradeId: Int? = null
    val id: Int? = null
    val studentId: Int? = null

    val question: String? = null
    val analyze: String? = null
    val answer: String? = null
    val questionId: Int? = null
    var remark: String? = null
    var studentAnswerUrlList: List<String>? = null
    var originalUrlList: List<String>? = null
    var imgUrlList: List<String>? = null
    var remarkUrlList: List<String>? = null
    var studentAnswerText: String? = null
}
