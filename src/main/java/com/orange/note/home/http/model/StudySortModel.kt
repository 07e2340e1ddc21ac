/*
 * Holds a nullable list of per-student sort entries.
 */
package com.orange.note.home.http.model

class StudySortModel {
    var detailList: List<Detail>? = null

    class Detail {
        var hardLabel: String? = null
        /**
         * Non-null and defaults to 0, unlike the other fields.
         */
        var sort = 0
        var sortLabel: String? = null
        var studentId: Int? = null
        var studentName: String? = null
    }
}
