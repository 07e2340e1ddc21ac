/*
 * Holds a flat record of class, subject, grade, chapter, courseware, school year and workbook ids
 * with their names; every field is nullable, so any may be absent.
 */
package com.orange.note.home.http.model

data class HomeInfoModel(
    val classId: Int?,
    val className: String?,
    val subjectId: Int?,
    val subjectName: String?,
    val grade: Int?,
    val gradeName: String?,
    val chapterId: Int?,
    val coursewareId: Int?,
    val coursewareName: String?,
    val schoolYearId: Int?,
    val schoolYearName: String?,
    val workbookId: Int?,
    val type: Int?,
    val broadcastType: String?,
    val correctSettingValue: Int?
)
