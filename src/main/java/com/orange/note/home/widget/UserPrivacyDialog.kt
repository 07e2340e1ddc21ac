/*
 * Shows the privacy page at the given URL in a WebView, with agree and disagree buttons. Each
 * button reports to the PrivacyListener set through setListener and then dismisses the dialog. A
 * click does not act directly: onClick builds a join point and wraps the dialog, the view and that
 * join point in a UserPrivacyClickInvocation. It hands this to SingleClickManager's aroundClick.
 * dispatchClick, which does the real work, is reached only when that closure is run.
 */
package com.orange.note.home.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.orange.note.home.R
import com.orange.note.singleclick.SingleClickManager
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory

class UserPrivacyDialog(ctx: Context, private val url: String?) : Dialog(ctx, R.style.home_Dialog) ,
    View.OnClickListener {

    /**
     * While this is null, both buttons only dismiss the dialog.
     */
    private var listener: PrivacyListener? = null

    companion object {

        // onClick 的切点静态信息
        private lateinit var onClickStaticPart : JoinPoint.StaticPart

        @JvmStatic
        private fun initJoinPointSignature() {
            // Builds the static part that describes onClick(View) on this class; each onClick
            // reuses it to make its join point.
            val factory: Factory = Factory("UserPrivacyDialog.kt", UserPrivacyDialog::class.java); onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.orange.note.home.widget.UserPrivacyDialog", "android.view.View", "v", "", "void"), 60)
        }

        internal fun dispatchClick(dialog: UserPrivacyDialog, view: View?, jp: JoinPoint) {
            // The listener is called before dismiss; any view other than the two buttons is
            // ignored.
            when (view?.id) {
                R.id.disagree -> {
                    dialog.listener?.onDisagree()
                    dialog.dismiss()
                }
                R.id.agree -> {
                    dialog.listener?.onAgree()
                    dialog.dismiss()
                }
            }
        }

        init {
            initJoinPointSignature()
        }

    }

    fun setListener(listener: PrivacyListener?) {
        this.listener = listener
    }

    // 点击交由单击切面处理，实际逻辑见 dispatchClick
    override fun onClick(v: View?) {
        // The dialog is both the `this` and the target of the join point, and the clicked view is
        // its only argument.
        val joinPoint = Factory.makeJP(onClickStaticPart, this, this, v)
        // The array order (dialog, view, join point) must match the indexes that
        // UserPrivacyClickInvocation.run reads.
        SingleClickManager.aspectOf().aroundClick(UserPrivacyClickInvocation(arrayOf<Any?>(this, v, joinPoint)).linkClosureAndJoinPoint(69648))
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_dialog_user_privacy)
        // Both buttons share this dialog as their listener, so dispatchClick tells them apart by
        // view id.
        findViewById<TextView>(R.id.disagree).setOnClickListener(this)
        findViewById<TextView>(R.id.agree).setOnClickListener(this)

        findViewById<WebView>(R.id.webView).settings.run {
            // 设置DOM存储是否启用,启用的情况下DOM储存API才可用
            domStorageEnabled = false
            // 是否允许WebView使用File协议（包括assets资源和res资源）
            allowFileAccess = false
            // 是否允许通过隐式URI来访问内容提供者的内容
            allowContentAccess = false
            // 是否允许file协议下的URL跨协议访问其它所有源（包括http、https以及其它file协议不同域下的URL）
            allowUniversalAccessFromFileURLs = false
            // 是否允许使用【file://】加载的网页能访问其它网页的【file://】资源
            allowFileAccessFromFileURLs = false
            // 是否允许保存密码模式来保存WebView表单数据
            savePassword = false
            // 是否允许使用JavaScript
            javaScriptEnabled = true

            // 是否支持使用https与http混合访问
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // mixedContentMode exists only from API 21, which is why it is behind the version
                // check.
                mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
        }

        // With a null url, no page is loaded, but the buttons still work.
        url?.run {
            findViewById<WebView>(R.id.webView).loadUrl(url)
        }
        // With a client set, links load in this same WebView (the default loads each one once).
        findViewById<WebView>(R.id.webView).webViewClient = WebViewClient()
    }


    /**
     * Both callbacks run from dispatchClick just before the dialog dismisses itself.
     */
    interface PrivacyListener {
        fun onAgree()

        fun onDisagree()
    }



}
