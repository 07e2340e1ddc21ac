/*
 * Holds one literacy's wrong rate and color at class, grade and student level; only the name and
 * id are read-only.
 */
package com.orange.note.home.http.model

data class StudyCoreModel(
    val literacyName :String?,
    val literacyId : Int,

    var classColor :String?,
    var classWrongRate :Float?,


    var gradeColor :String?,
    var gradeWrongRate :Float?,


    var studentColor :String?,
    var studentWrongRate :Float?,

    var userInfo :Map<String,String>?
)
