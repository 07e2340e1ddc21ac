/*
 * Shows the privacy policy in a WebView with agree and disagree buttons. Both buttons route to
 * onClick, which builds a join point for the call and hands it to SingleClickManager.aroundClick.
 * The actual response is in handleClick and depends on the view id. Agreeing saves the consent
 * flag, initializes one-key login and the deferred services, sets RESULT_OK, and then either
 * requests a one-key login token or opens phone login before finishing.
 */
package com.orange.note.home.ui.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.common.AppSettings
import com.orange.note.common.BaseApp
import com.orange.note.common.base.BaseActivity
import com.orange.note.home.R
import com.orange.note.login.OneKeyLogin
import com.orange.note.singleclick.SingleClickManager
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory

/**
 * 阅读隐私政策: shows the privacy policy with agree / disagree. Agreeing stores the consent, starts
 * the services that wait for it and goes on to sign-in as the splash does; disagreeing leaves.
 */
@Route(path = "/home/read_privacy")
class ReadPrivacyActivity : BaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.home_activity_read_privacy

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.agree).setOnClickListener(this)
        findViewById<View>(R.id.disagree).setOnClickListener(this)
        findViewById<WebView>(R.id.webView).loadUrl(PRIVACY_URL)
    }

    override fun onClick(v: View?) {
        val jp = Factory.makeJP(onClickSignature, this, this, v)
        SingleClickManager.aspectOf().aroundClick(
            ReadPrivacyClickHandler(arrayOf<Any?>(this, v, jp)).linkClosureAndJoinPoint(69648)
        )
    }

    companion object {
        private const val PRIVACY_URL = "https://docs.example/d/privacy"

        /**
         * Built once, in the companion's initializer, and reused for the join point of every
         * click.
         */
        private val onClickSignature: JoinPoint.StaticPart

        init {
            val factory = Factory("ReadPrivacyActivity.kt", ReadPrivacyActivity::class.java)
            onClickSignature = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
                "com.orange.note.home.ui.activity.ReadPrivacyActivity", "android.view.View", "v", "", "void"), 40)
        }

        @JvmStatic
        fun handleClick(self: ReadPrivacyActivity, view: View?, jp: JoinPoint) {
            // A null view, or any id other than the two buttons, does nothing.
            when (view?.id) {
                // Finishing without setting a result leaves the default RESULT_CANCELED for a
                // caller waiting on a result.
                R.id.disagree -> self.finish()
                R.id.agree -> {
                    // The consent flag is stored before any of the services that wait on consent
                    // are started.
                    AppSettings.putBoolean("already_read_privacy", true)
                    OneKeyLogin.init(BaseApp.getInstance(), "YOUR_ONE_KEY_LOGIN_SECRET")
                    BaseApp.getInstance().initDeferredServices()
                    // Set before finish so that a caller that started this screen for a result
                    // sees that consent was given.
                    self.setResult(Activity.RESULT_OK)
                    // When the one-key environment is unavailable, the phone-login page opens
                    // instead. In both cases this screen then finishes.
                    if (OneKeyLogin.isEnvAvailable()) {
                        OneKeyLogin.fetchLoginToken(self, 5000)
                    } else {
                        ARouter.getInstance().build("/home/phone_login").navigation()
                    }
                    self.finish()
                }
            }
        }
    }
}
