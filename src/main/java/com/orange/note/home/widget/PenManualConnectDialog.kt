/*
 * Dialog for entering a pen id by hand and choosing a pen type with radio buttons, optionally
 * prefilled with message. Clicks on cancel and save go through onClick to SingleClickManager's
 * aroundClick via a PenManualConnectClickTask, whose run calls onClickBody. Save checks the text
 * against textLength, reports the text and chosen type to the listener, and dismisses. A rejected
 * entry shows a toast and keeps the dialog open.
 */
package com.orange.note.home.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.pen.BasePenDriver
import com.orange.note.singleclick.SingleClickManager
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory

/**
 * textLength defaults to Int.MAX_VALUE, which onClickBody treats as no length limit.
 */
class PenManualConnectDialog(ctx: Context, private val message: String?, private val textLength: Int = Int.MAX_VALUE) : Dialog(ctx, R.style.common_Dialog), View.OnClickListener {

    private var listener: ManualConnectListener? = null
    /**
     * Stays BBB until the RadioGroup listener changes it; nothing else writes this field.
     */
    private var penType: Int = BasePenDriver.PenType.BBB.value

    fun setListener(listener: ManualConnectListener?) {
        this.listener = listener
    }

    override fun onClick(v: View?) {
        // Routes the click through the single-click aspect
        val joinPoint = Factory.makeJP(onClickStaticPart, this, this, v)
        SingleClickManager.aspectOf().aroundClick(PenManualConnectClickTask(arrayOf<Any?>(this, v, joinPoint)).linkClosureAndJoinPoint(69648))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_pen_manual_connect_dialog);

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)
        findViewById<RadioGroup>(R.id.radio).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_bbb -> penType = BasePenDriver.PenType.BBB.value
                R.id.rb_tql -> penType = BasePenDriver.PenType.TQL.value
                else -> penType = BasePenDriver.PenType.AF.value
            }
        }

        message?.let {
            findViewById<EditText>(R.id.edit_text).setText(it)
            // Puts the cursor after the prefilled text.
            findViewById<EditText>(R.id.edit_text).setSelection(it.length)
        }
    }

    companion object {
        /**
         * Must be set by the companion's init before onClick reads it.
         */
        private lateinit var onClickStaticPart: JoinPoint.StaticPart

        init {
            initJoinPointSignature()
        }

        @JvmStatic
        private fun initJoinPointSignature() {
            val factory = Factory("PenManualConnectDialog.kt", PenManualConnectDialog::class.java)
            onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.orange.note.home.widget.PenManualConnectDialog", "android.view.View", "v", "", "void"), 46)
        }

        @JvmStatic
        fun onClickBody(dialog: PenManualConnectDialog, v: View?, joinPoint: JoinPoint) {
            when (v?.id) {
                R.id.tv_cancel -> {
                    dialog.listener?.onCancel()
                    dialog.dismiss()
                }
                R.id.tv_save -> {
                    val text = dialog.findViewById<EditText>(R.id.edit_text).text.toString()
                    // Empty input shows a toast and returns before dismiss, so the dialog stays
                    // open for correction.
                    if (TextUtils.isEmpty(text)) {
                        ToastUtils.showMessage(dialog.context, "请输入内容")
                        return
                    } else if (dialog.textLength != Int.MAX_VALUE && text.length > dialog.textLength) {
                        ToastUtils.showMessage(dialog.context, "不能超过${dialog.textLength}个字")
                        return
                    }
                    // Only text that passed both checks reaches onSave, together with the pen type
                    // picked last.
                    dialog.listener?.onSave(
                        text,
                        dialog.penType
                    )
                    dialog.dismiss()
                }
            }
        }
    }

    interface ManualConnectListener {
        fun onCancel()
        /**
         * penId is the entered text as typed, with no trimming.
         */
        fun onSave(penId: String, penType: Int)
    }
}
