/*
 * Holds one student's labels plus a nullable exam list; each Exam carries its own labels, name and
 * score.
 */
package com.orange.note.home.http.model

//  学生分析 列表 模型

class StudyStudentDetailModel {
    var detailList: List<Exam>? = null
    var hardLabel: String? = null
    var sortLabel: String? = null
    var studentId: Int? = null
    var studentName: String? = null

    class Exam {
        var examName: String? = null
        var hardLabel: String? = null
        /**
         * Score is stored as a String, not a number.
         */
        var score: String? = null
        var sort: Int? = null
        var sortLabel: String? = null

    }
}
