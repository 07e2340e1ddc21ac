/*
 * Groups a student's StudyCoreModel entries; every field, including the list, is nullable.
 */
package com.orange.note.home.http.model

data class StudyCoreV2Model(
    val studentId :String?,
    val studentName :String?,

    val coreLiteracyList : List<StudyCoreModel>?,
)
