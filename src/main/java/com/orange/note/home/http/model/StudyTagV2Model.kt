/*
 * Groups a student's StudyTagItemModel entries; every field, including the list, is nullable.
 */
package com.orange.note.home.http.model

data class StudyTagV2Model(
    val studentId :String?,
    val studentName :String?,

    val coreTagList : List<StudyTagItemModel>?

)
