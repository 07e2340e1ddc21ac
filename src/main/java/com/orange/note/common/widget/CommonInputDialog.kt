/*
 * Shows a full-width input sheet anchored to the bottom of the screen, with a single submit
 * button, and reports the text through an InputCallback. onCreate caps the field length, prefills
 * the field and registers a cancel listener. Submitting non-empty text calls onSubmit with the
 * dialog's context and dismisses, while cancelling the dialog, such as with Back, reaches
 * onCancel.
 */
package com.orange.note.common.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.orange.note.common.R
import com.orange.note.common.util.ToastUtils

class CommonInputDialog(ctx: Context,
                        private var message: String?,
                        private var hint: String?,
                        private val maxLength: Int?,
                        private val confirm: String?): Dialog(ctx, R.style.common_Dialog), View.OnClickListener {
    private var listener: InputCallback? = null

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.tv_save) {
            // Empty input shows a toast and keeps the dialog open.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.edit_text).text.toString())) {
                ToastUtils.showMessage(context, "请输入内容")
                return
            }

            listener?.onSubmit(context, findViewById<EditText>(R.id.edit_text).text.toString())
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_input_dialog)

        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_save).text = confirm

        // A null maxLength leaves the field unlimited. With maxLength 5 and message "abcdefgh",
        // the message becomes "abcde", so the cursor index taken from its length below stays
        // within the field's text.
        maxLength?.let {
            findViewById<EditText>(R.id.edit_text).filters = arrayOf(InputFilter.LengthFilter(maxLength))
            if ((message?.length ?: 0) > maxLength) {
                message = message?.substring(0, maxLength)
            }
        }

        findViewById<EditText>(R.id.edit_text).hint = hint

        findViewById<EditText>(R.id.edit_text).setText(message)
        findViewById<EditText>(R.id.edit_text).setSelection(message?.length ?: 0)

        // Only a cancel reaches onCancel; the dismiss after onSubmit does not trigger this
        // listener.
        setOnCancelListener {
            listener?.onCancel(context)
        }

        // Show as a full-width sheet at the bottom of the screen
        window?.setGravity(Gravity.BOTTOM)
        val layoutParams: WindowManager.LayoutParams? = window?.attributes
        if (layoutParams != null) {
            layoutParams.gravity = Gravity.BOTTOM

            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // Removing the decor view padding lets the content reach both screen edges, and assigning
        // the attributes back applies the gravity and size changes.
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.attributes = layoutParams
    }


    fun setListener(listener: InputCallback?) {
        this.listener = listener
    }

    interface InputCallback {
        fun onSubmit(context: Context, text: String)

        fun onCancel(context: Context)
    }
}
