/*
 * Dialog that shows the workbook name, number, class and student of one binding model and, on
 * confirm, passes only that model's studentId to the inherited callback.
 */
package com.orange.note.home.widget.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.orange.note.common.widget.CommonCustomDialog
import com.orange.note.home.R
import com.orange.note.home.http.model.StudentWorkbookBindModel

class UnbindStudentDialog(ctx:Context,private val studentWorkbookBindModel:StudentWorkbookBindModel):CommonCustomDialog(ctx) {

    override fun getLayoutId(): Int = R.layout.home_dialog_bottom_work_book_unbind

    override fun getTitle(): String = "解绑学生"

    /**
     * Each of the four labels is filled from the model passed to the constructor, once the layout
     * is inflated.
     */
    override fun onContentInflated(view: View) {
        findViewById<TextView>(R.id.tv_name_value).text = studentWorkbookBindModel.workbookName
        findViewById<TextView>(R.id.tv_no_value).text = studentWorkbookBindModel.no
        findViewById<TextView>(R.id.tv_class_value).text = studentWorkbookBindModel.className
        findViewById<TextView>(R.id.tv_student_value).text = studentWorkbookBindModel.studentName
    }

    override fun onConfirm() {
        // Only the id goes back; the four displayed fields are for the user to check before
        // confirming.
        callback?.invoke(studentWorkbookBindModel.studentId)
    }
}
