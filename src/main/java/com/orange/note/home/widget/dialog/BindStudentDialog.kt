/*
 * Shows a dialog with one text field and, on confirm, passes that field's text as a String to the
 * inherited callback, if one is set.
 */
package com.orange.note.home.widget.dialog

import android.content.Context
import android.view.View
import android.widget.EditText
import com.orange.note.common.widget.CommonCustomDialog
import com.orange.note.home.R

class BindStudentDialog(ctx:Context):CommonCustomDialog(ctx) {

    /**
     * Assigned in onContentInflated, which must run before onConfirm.
     */
    private lateinit var editText:EditText

    override fun getLayoutId(): Int = R.layout.home_dialog_bottom_work_book_bind

    override fun getTitle(): String = "绑定学生"


    override fun onContentInflated(view: View) {
        editText = view.findViewById(R.id.et_input)
    }

    override fun onConfirm() {
        callback?.invoke(editText.text.toString())
    }
}
