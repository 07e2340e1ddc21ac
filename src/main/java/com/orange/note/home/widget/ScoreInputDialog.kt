/*
 * Asks for a score inside a bottom confirm dialog. On confirm, it parses the text as a BigDecimal,
 * shows a toast for text that cannot be parsed or for a value outside 0 to fullScore, and
 * otherwise passes the text as typed to scoreListener. editText is only assigned in
 * onContentInflated, which must run before onConfirm2.
 */
package com.orange.note.home.widget

import android.content.Context
import android.view.View
import android.widget.EditText
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.BottomConfirmDialog
import com.orange.note.home.R
import java.math.BigDecimal

class ScoreInputDialog(ctx: Context, private val fullScore: String) : BottomConfirmDialog(ctx) {


    private lateinit var editText: EditText

    var scoreListener: ((String) -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.home_dialog_bottom_score
    }

    override fun getTitle(): String {
        return "修改得分"
    }

    override fun onContentInflated(view: View) {
        editText = view.findViewById(R.id.et_input)
        editText.hint = "填写0-${fullScore}分，可填写0.5分"
    }

    override fun onConfirm2() {
        val score =
            try {
                BigDecimal(editText.text.toString())
            } catch (e: Exception) {
                ToastUtils.showMessage(context, "输入的分数非法")
                // Leaves onConfirm2 without calling the listener.
                return
            }
        // The comparison uses compareTo, which ignores scale: with fullScore "10", an input of
        // "10.0" passes, and the listener receives "10.0". fullScore is parsed here, outside the
        // try.
        if (score <= BigDecimal(fullScore) && score >= BigDecimal(0)) {
            scoreListener?.invoke(editText.text.toString())
        } else {
            ToastUtils.showMessage(context, "此题分值范围为0-${fullScore}分")
        }
    }

}
