/*
 * Dialog that reads two workbook numbers and, once both are non-blank, passes them to the
 * inherited callback as a map keyed fromWorkbookCopyId and toWorkbookCopyId. It also colors its
 * warning text and stays open when confirm is pressed.
 */
package com.orange.note.home.widget.dialog

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.CommonCustomDialog
import com.orange.note.home.R

class TransferWorkbookDialog(ctx:Context):CommonCustomDialog(ctx,"取消","确认迁移") {

    override fun getLayoutId(): Int = R.layout.home_dialog_workbook_transfer

    override fun getTitle(): String = "作业本数据迁移"

    /**
     * Keeps the dialog open after confirm, including after the empty-input toast; closing is left
     * to whoever handles the callback.
     */
    override fun shouldDismissOnConfirm() = false

    override fun onContentInflated(view: View) {
        val msg = "*若原作业本与新作业本有相同已批改课时，数据迁移时，原作业本已批课时数据将覆盖新作业本的数据，且不可恢复。"
        val spannable = SpannableStringBuilder(msg).apply {
            // The leading asterisk gets one color and every later character another; start 1 with
            // end length covers the rest of the message.
            setSpan(ForegroundColorSpan(Color.parseColor("#FF5750")), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            setSpan(ForegroundColorSpan(Color.parseColor("#999999")), 1, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
        findViewById<TextView>(R.id.tv_desc).text = spannable
    }

    override fun onConfirm() {
        val oldId = findViewById<EditText>(R.id.et_old).text.toString().trim()
        val newId = findViewById<EditText>(R.id.et_new).text.toString().trim()

        // Both values were trimmed, so whitespace-only input counts as empty here.
        if (TextUtils.isEmpty(oldId)||TextUtils.isEmpty(newId)) {
            ToastUtils.showMessage(context, "请输入编号")
            return
        }

        // A linked map keeps insertion order, so iteration yields the from entry before the to
        // entry.
        callback?.invoke(linkedMapOf<String, String>().apply {
            put("fromWorkbookCopyId", oldId)
            put("toWorkbookCopyId", newId)
        })

    }
}
