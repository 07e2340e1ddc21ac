/*
 * Exposes the current grade id and the chosen grade-student tree entries.
 */
package com.orange.note.camera.ui.fragment

import com.orange.note.camera.http.model.GradeStudentTreeModel

interface GradeStudentChooser {

    /*获取当前年级id*/
    fun getGradeId(): String

    /*获取已选择*/
    fun getChooseList(): List<GradeStudentTreeModel>
}
