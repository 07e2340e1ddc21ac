/*
 * A one-button notice using the common_Dialog style. Its texts are applied in onCreate, and the
 * button calls the optional listener before dismissing.
 */
package com.orange.note.common.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.orange.note.common.R

/**
 * A notice with one button that closes it; an empty title hides the title line.
 */
class CommonConfirmDialog @JvmOverloads constructor(
    context: Context,
    private val title: String?,
    private val message: String?,
    private val confirm: String?,
    private val cancelable: Boolean = true
) : Dialog(context, R.style.common_Dialog) {

    /** Runs when the button is tapped, before the dialog closes. */
    interface Listener {
        fun onConfirm()
    }

    /**
     * Read when the button is tapped, so setting it after show still takes effect.
     */
    private var listener: Listener? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_dialog_confirm)
        // With cancelable set to false, neither the back key nor a touch outside closes the
        // dialog, which leaves the button as the only way out.
        setCancelable(cancelable)
        val titleView = findViewById<TextView>(R.id.tv_title)
        titleView.text = title
        // A null or zero-length title removes the title line from the layout entirely instead of
        // leaving a blank row.
        titleView.visibility = if (TextUtils.isEmpty(title)) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_message).text = message
        findViewById<TextView>(R.id.tv_confirm).text = confirm
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener { listener?.onConfirm(); dismiss() }
    }
}
