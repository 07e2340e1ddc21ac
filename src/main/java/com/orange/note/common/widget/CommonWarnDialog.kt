/*
 * Shows a confirmation dialog from the warn layout, with cancel and confirm buttons that call the
 * matching ConfirmCallback method, if one is set, and then dismiss.
 */
package com.orange.note.common.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.orange.note.common.R

class CommonWarnDialog(context: Context, private val title: String?, private val message: String?, private val cancel: String?, private val confirm: String?): Dialog(context, R.style.common_Dialog), View.OnClickListener {
    /**
     * Checked at click time; without a listener the buttons still close the dialog.
     */
    private var listener: ConfirmCallback? = null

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
        setContentView(R.layout.common_warn_dialog)

        findViewById<TextView>(R.id.tv_message).text = message
        findViewById<TextView>(R.id.tv_cancel).text = cancel
        findViewById<TextView>(R.id.tv_confirm).text = confirm
        // The title is always assigned, so a null title leaves the view visible but empty, whereas
        // CommonDialog hides it.
        findViewById<TextView>(R.id.tv_title).text = title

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
