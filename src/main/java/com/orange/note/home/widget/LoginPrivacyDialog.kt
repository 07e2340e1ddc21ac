/*
 * Shows a bottom confirmation dialog asking the user to accept two legal documents. The text holds
 * two clickable spans, each opening the shared web page route through ARouter with its own address
 * and title, and confirming reports true through the inherited callback.
 */
package com.orange.note.home.widget

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.common.widget.BottomConfirmDialog
import com.orange.note.home.R

class LoginPrivacyDialog(context: Context) : BottomConfirmDialog(context) {
    override fun getLayoutId(): Int {
        return R.layout.home_dialog_login_privacy
    }

    override fun getTitle(): String {
        return "请阅读并同意以下条款"
    }

    override fun onContentInflated(view: View) {
        closeView?.visibility = View.GONE
        confirmView?.text = "同意授权"

        val tv_privacy = view.findViewById<TextView>(R.id.tv_privacy)

        val builder = SpannableString("《示例学堂用户服务协议》及《示例学堂用户隐私政策》")
        // Offsets are character indices into the 25-character string: 0 until 12 covers the first
        // bracketed title with both brackets, index 12 (the joining character) stays plain, and 13
        // until 25 covers the second title.
        builder.setSpan(ClickableLinkSpan { widget ->
            openUserAgreement(widget)
        }, 0, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(ClickableLinkSpan { widget ->
            openPrivacyPolicy(widget)
        }, 13, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        with(tv_privacy) {
            // Without LinkMovementMethod the TextView never passes taps to the spans; the
            // transparent highlight stops a tapped span from being painted with the selection
            // colour.
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = Color.TRANSPARENT
            text = builder
        }
    }

    override fun onConfirm2() {
        // Acceptance is reported as true; with no callback set nothing happens.
        callback?.invoke(true)
    }

    private class ClickableLinkSpan(private val listener: View.OnClickListener?) : ClickableSpan() {
        override fun onClick(widget: View) {
            listener?.onClick(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Link text is drawn in the accent orange with no underline, replacing the defaults
            // applied by super.
            ds.color = Color.parseColor("#FF9838")
            ds.isUnderlineText = false
        }
    }

    companion object {
        private fun openUserAgreement(view: View) {
            ARouter.getInstance().build("/home/home_web")
                .withString("url", "https://legal.example/user-agreement")
                .withString("title", "用户服务协议")
                .navigation()
        }

        private fun openPrivacyPolicy(view: View) {
            ARouter.getInstance().build("/home/home_web")
                .withString("url", "https://legal.example/privacy-policy")
                .withString("title", "隐私政策")
                .navigation()
        }
    }
}
