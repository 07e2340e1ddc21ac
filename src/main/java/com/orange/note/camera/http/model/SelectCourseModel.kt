/*
 * Holds one selectable subject with both of its names, plus mutable checked and more-tag flags.
 */
package com.orange.note.camera.http.model

import androidx.annotation.Keep

@Keep
data class SelectCourseModel(
    val subjectEnglishName: String?,
    val subjectChineseName: String?,
    var isChecked: Boolean = false,
    var isMoreTag: Boolean = false
)
