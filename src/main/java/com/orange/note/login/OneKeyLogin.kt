/*
 * Singleton wrapper around the gateway auth SDK's PhoneNumberAuthHelper for one-tap phone login.
 * init must run first: it creates the helper, registers one token listener and a UI click
 * listener, and sets initialized. Every other public call except quitLogin checks that flag and
 * throws IllegalStateException when it is unset. fetchLoginToken rebuilds the auth page UI before
 * each token request. SDK results are parsed from JSON and delivered to a single replaceable
 * LoginCallback, with token results posted to the main thread through mainHandler.
 */
package com.orange.note.login

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.alibaba.fastjson.JSON
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.AuthUIControlClickListener
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.PreLoginResultListener
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet

object OneKeyLogin {
    /**
     * Set only inside init; reading it earlier throws UninitializedPropertyAccessException, which
     * is why the public methods check initialized first.
     */
    private lateinit var mAlicomAuthHelper: PhoneNumberAuthHelper

    /**
     * Mirrors the auth page's privacy checkbox: it is updated from click code 700003 and fed back
     * into setPrivacyState on the next configAuthView.
     */
    private var privacyState = false

    /**
     * Holds one listener at a time; setCallback replaces it and clearCallback drops it, so results
     * arriving afterwards are discarded.
     */
    private var callback: LoginCallback? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    private var initialized = false


    /**
     * Asks the SDK to prepare the login page within timeout; the outcome is only logged and is
     * never sent to callback.
     */
    fun preloadLoginPage(timeout: Int) {
        if (!initialized) {
            throw IllegalStateException("please call init method firstly")
        }
        mAlicomAuthHelper.accelerateLoginPage(timeout, object : PreLoginResultListener {
            override fun onTokenFailed(vendor: String, ret: String) {
                Log.d("TAG", "onTokenFailed:$vendor,$ret")
            }

            override fun onTokenSuccess(vendor: String) {
                Log.d("TAG", "onTokenSuccess:$vendor")
            }
        })
    }

    fun isEnvAvailable(): Boolean {
        if (!initialized) {
            throw IllegalStateException("please call init method firstly")
        }
        return mAlicomAuthHelper.checkEnvAvailable()
    }

    /**
     * Not guarded by initialized, so calling this before init fails on the lateinit field.
     */
    fun quitLogin() {
        mAlicomAuthHelper.quitLoginPage()
    }

    /**
     * Registered in init both through getInstance and through setAuthListener; each result is
     * posted to the main looper, so callback methods run on the UI thread.
     */
    private val mTokenListener = object : TokenResultListener {
        override fun onTokenFailed(ret: String?) {
            mainHandler.post {
                mAlicomAuthHelper.hideLoginLoading()
                // A null or malformed ret yields a null tokenRet, and the callback then gets a
                // null code and a null message.
                val tokenRet: TokenRet? = try {
                    JSON.parseObject(ret, TokenRet::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                callback?.onTokenFailed(tokenRet?.code, tokenRet?.msg)
            }
        }

        override fun onTokenSuccess(ret: String?) {
            mainHandler.post {
                val tokenRet: TokenRet? = try {
                    JSON.parseObject(ret, TokenRet::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                // results with code 600001 are ignored here
                if (tokenRet != null && "600001" != tokenRet.code) {
                    mAlicomAuthHelper.hideLoginLoading()
                    callback?.onTokenSuccess(tokenRet.token)
                }
            }
        }
    }

    /**
     * Rebuilt on every fetchLoginToken, so each page uses the current privacyState and a freshly
     * inflated custom view.
     */
    private fun configAuthView(context: Context) {
        val customView = createOtherLoginView(context)
        // Clears previously registered custom views before adding the new one.
        mAlicomAuthHelper.removeAuthRegisterXmlConfig()
        mAlicomAuthHelper.removeAuthRegisterViewConfig()
        mAlicomAuthHelper.addAuthRegistViewConfig("switch_acc_tv", AuthRegisterViewConfig.Builder()
            .setView(customView)
            .setRootViewId(0)
            .build())
        val authUIConfig = AuthUIConfig.Builder()
            .setNavText("")
            .setNavTextColor(Color.parseColor("#252525"))
            .setNavReturnScaleType(ImageView.ScaleType.FIT_CENTER)
            .setNavReturnImgPath("icon_return_back")
            .setNavReturnImgWidth(16)
            .setNavColor(Color.parseColor("#FFFFFF"))
            .setSloganHidden(true)
            .setLogBtnHeight(40)
            .setLogBtnOffsetY(200)
            .setLogBtnBackgroundPath("log_btn_background")
            .setSwitchAccText("更换手机号码")
            .setSwitchOffsetY(260)
            .setSwitchAccTextColor(Color.parseColor("#FF9900"))
            .setAppPrivacyOne("《示例应用用户服务协议》", "https://agreement.example/service")
            .setAppPrivacyTwo("《示例应用用户隐私协议》", "https://agreement.example/privacy")
            .setAppPrivacyColor(Color.GRAY, Color.parseColor("#FF9900"))
            .setPrivacyState(privacyState)
            .setCheckboxHidden(false)
            .setLightColor(true)
            .setAuthPageActIn("in_activity", "out_activity")
            .setAuthPageActOut("in_activity", "out_activity")
            .setVendorPrivacyPrefix("《")
            .setVendorPrivacySuffix("》")
            .setLogoImgPath("mytel_app_launcher")
            .setLogoOffsetY(15)
            .setNumFieldOffsetY(120)
            .setLogoWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setLogoHeight(80)
            .setLogoScaleType(ImageView.ScaleType.FIT_CENTER)
            .setScreenOrientation(if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) ActivityInfo.SCREEN_ORIENTATION_BEHIND else ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
            .setWebNavColor(Color.parseColor("#FF9900"))
            .setWebNavReturnImgPath("icon_webview_return_back")
            .setWebViewStatusBarColor(Color.parseColor("#FF9900"))
            .create()
        mAlicomAuthHelper.setAuthUIConfig(authUIConfig)
    }

    private fun createOtherLoginView(context: Context): View {
        // Inflated without a parent, so layout params are set explicitly below: full width,
        // centered horizontally, 340 dp from the top.
        val otherView = LayoutInflater.from(context).inflate(R.layout.layout_other_login, null)
        otherView.findViewById<View>(R.id.wechat_login).setOnClickListener {
            // The wechat_login button does not start a login here; it only reports the current
            // privacyState to the callback.
            callback?.onPrivacyStateChanged(privacyState)
        }
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        params.setMargins(0, DisplayUtil.dpToPx(context, 340f), 0, 0)
        otherView.layoutParams = params
        return otherView
    }

    /**
     * Configures the page with the given context before requesting a token; the token arrives
     * later through mTokenListener.
     */
    fun fetchLoginToken(context: Context, timeout: Int) {
        if (!initialized) {
            throw IllegalStateException("please call init method firstly")
        }
        configAuthView(context)
        mAlicomAuthHelper.getLoginToken(context, timeout)
    }

    fun init(context: Context, secretKey: String) {
        // Repeat calls skip this block, so a later secretKey or context is ignored.
        if (!initialized) {
            mAlicomAuthHelper = PhoneNumberAuthHelper.getInstance(context.applicationContext, mTokenListener)
            mAlicomAuthHelper.setAuthSDKInfo(secretKey)
            mAlicomAuthHelper.setAuthListener(mTokenListener)
            mAlicomAuthHelper.setUIClickListener(object : AuthUIControlClickListener {
                // Click codes arrive as strings: 700001 maps to onSwitchAccount, 700003 carries
                // JSON with isChecked, and other codes are ignored. Parse errors are caught and
                // printed.
                override fun onClick(code: String?, clickContext: Context?, json: String?) {
                    try {
                        when (code) {
                            "700001" -> {
                                callback?.onSwitchAccount()
                            }
                            "700003" -> {
                                val jsonObject = JSON.parseObject(json)
                                privacyState = jsonObject.getBooleanValue("isChecked")
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        }
        initialized = true
    }

    /**
     * Because the object is a singleton, the callback stays referenced beyond its caller's
     * lifetime unless it is cleared here.
     */
    fun clearCallback() {
        callback = null
    }

    fun setCallback(callback: LoginCallback?) {
        this.callback = callback
    }


    interface LoginCallback {
        fun onTokenSuccess(token: String?)
        fun onTokenFailed(code: String?, reason: String?)
        fun onSwitchAccount()
        fun onPrivacyStateChanged(privacyState: Boolean)
    }
}
