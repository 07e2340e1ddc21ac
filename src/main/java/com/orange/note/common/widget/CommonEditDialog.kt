/*
 * Shows a dialog with a text field, an optional icon and title, and cancel and save buttons, and
 * hands the entered text to an EditCallback. onCreate fills the views from the constructor values
 * and wires both buttons to onClick. Save checks the text and only then calls onConfirm and
 * dismisses, while cancel calls onCancel and dismisses at once.
 */
package com.orange.note.common.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.orange.note.common.R
import com.orange.note.common.util.ToastUtils

class CommonEditDialog(ctx: Context,
                       private val iconResId: Int?,
                       private val title: String?,
                       private val hintMessage: String?,
                       private val message: String?,
                       // Int.MAX_VALUE means no length limit
                       private val textLength: Int = Int.MAX_VALUE,
                       private val confirmButtonText: String? = null): Dialog(ctx, R.style.common_Dialog),
    View.OnClickListener {
    private var listener: EditCallback? = null

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.tv_cancel) {
            listener?.onCancel()
            dismiss()
        } else if (id == R.id.tv_save) {
            // Empty input shows a toast and returns early, so the dialog stays open and onConfirm
            // is not called.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.edit_text).text.toString())) {
                ToastUtils.showMessage(context, "请输入内容")
                return
            }

            // With a limit of 10, text of 12 characters shows a toast naming the limit and keeps
            // the dialog open; the count is String.length, and it is checked only when save is
            // pressed, not while typing.
            if (textLength != Int.MAX_VALUE) {
                if (findViewById<EditText>(R.id.edit_text).text.toString().length > textLength) {
                    ToastUtils.showMessage(context, "不能超过${textLength}个字")
                    return
                }
            }

            listener?.onConfirm(findViewById<EditText>(R.id.edit_text).text.toString())
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_edit_dialog)

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)
        findViewById<EditText>(R.id.edit_text).hint = hintMessage

        // The icon and title views are set visible explicitly in the else branches, so their shown
        // state does not depend on the layout.
        if (iconResId == null) {
            findViewById<ImageView>(R.id.icon).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.icon).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.icon).setImageResource(iconResId)
        }

        // Only null hides the title; an empty string leaves an empty but visible title view.
        if (title == null) {
            findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_title).text = title
        }

        // Prefills the field and places the cursor after the last character, so typing appends to
        // the text.
        message?.let {
            findViewById<EditText>(R.id.edit_text).setText(message)
            findViewById<EditText>(R.id.edit_text).setSelection(message.length)
        }

        // When this is null, the save button's text is left as it is.
        confirmButtonText?.let {
            findViewById<TextView>(R.id.tv_save).text = confirmButtonText
        }
    }

    fun setListener(listener: EditCallback?) {
        this.listener = listener
    }

    interface EditCallback {
        fun onConfirm(text: String)

        fun onCancel()
    }
}
