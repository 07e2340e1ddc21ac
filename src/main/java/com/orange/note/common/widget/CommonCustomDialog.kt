package com.orange.note.common.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.orange.note.common.R

/**
 * A titled dialog with a cancel and a confirm button around a content layout of the subclass.
 * The subclass reads its inputs in onConfirm and hands the value to the caller's callback.
 */
abstract class CommonCustomDialog(
    context: Context,
    private val cancelText: String = "取消",
    private val confirmText: String = "确定"
) : Dialog(context, R.style.common_Dialog) {

    /** What the caller does with the confirmed value (a text, an id or a map, per dialog). */
    @JvmField
    protected var callback: ((Any?) -> Unit)? = null

    fun setCallback(callback: ((Any?) -> Unit)?) {
        this.callback = callback
    }

    abstract fun getLayoutId(): Int

    abstract fun getTitle(): String

    /** Whether a confirm tap closes the dialog (after onConfirm). */
    open fun shouldDismissOnConfirm(): Boolean = true

    open fun onContentInflated(view: View) {}

    abstract fun onConfirm()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_dialog_custom)
        findViewById<TextView>(R.id.tv_title).text = getTitle()
        val content = LayoutInflater.from(context).inflate(getLayoutId(), findViewById<FrameLayout>(R.id.fl_content), true)
        onContentInflated(content)
        findViewById<TextView>(R.id.tv_cancel).text = cancelText
        findViewById<TextView>(R.id.tv_confirm).text = confirmText
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            onConfirm()
            if (shouldDismissOnConfirm()) {
                dismiss()
            }
        }
    }
}
