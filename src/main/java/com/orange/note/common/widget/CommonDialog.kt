/*
 * Shows a two-button confirmation dialog with an optional title and passes the chosen button to a
 * ConfirmCallback. The texts are kept from construction and placed into the views in onCreate.
 * Each button click calls the callback, if one is set, and then dismisses the dialog.
 */
package com.orange.note.common.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.orange.note.common.R

class CommonDialog(context: Context, private val title: String?, private val message: String?, private
val cancel: String?, private val confirm: String?): Dialog(context, R.style.common_Dialog), View.OnClickListener {
    /**
     * Read only at click time, so it may be set before or after the dialog is shown; when it is
     * null, the buttons still dismiss the dialog.
     */
    private var listener: ConfirmCallback? = null

    /**
     * Passes a null title, which onCreate treats as empty, so the title view is hidden.
     */
    constructor(context: Context, message: String?, cancel: String?, confirm: String?): this(context, null, message, cancel, confirm)

    override fun onClick(v: View?) {
        val id = v?.id

        if (id == R.id.tv_cancel) {
            listener?.onCancel()
            dismiss()
        } else if (id == R.id.tv_confirm) {
            listener?.onConfirm()
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_dialog)

        // Both a null and an empty string hide the title rather than leaving a blank row.
        if (TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_title).text = title
        }
        findViewById<TextView>(R.id.tv_message).text = message
        findViewById<TextView>(R.id.tv_cancel).text = cancel
        findViewById<TextView>(R.id.tv_confirm).text = confirm

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
    }

    fun setListener(listener: ConfirmCallback?) {
        this.listener = listener
    }

    interface ConfirmCallback {
        fun onConfirm()

        fun onCancel()
    }
}
