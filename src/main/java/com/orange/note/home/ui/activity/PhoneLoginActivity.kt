/*
 * Shows the phone login screen. It hosts LoginPhoneFragment in fl_login_contain, a
 * privacy-agreement checkbox and a WeChat sign-in button. The checkbox state lives in
 * privacyChecked and changes only through iv_privacy clicks, including the click that the privacy
 * dialog triggers. WeChat sign-in is blocked until that flag is set, and then sends an
 * authorization request with the snsapi_userinfo scope. The agreement text holds two clickable
 * spans that open the in-app web page with different URLs and titles.
 */
package com.orange.note.home.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.common.BaseApp
import com.orange.note.common.base.BaseActivity
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.ui.fragment.LoginPhoneFragment
import com.orange.note.home.widget.LoginPrivacyDialog
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.home_activity_phone_login.*
import org.json.JSONException
import org.json.JSONObject

@Route(path = "/home/phone_login")
class PhoneLoginActivity : BaseActivity(), View.OnClickListener {
    override fun getLayoutId() = R.layout.home_activity_phone_login

    /**
     * The flag and the iv_privacy icon have to stay in step. Both are set in initViews and in the
     * iv_privacy branch of onClick.
     */
    private var privacyChecked: Boolean = false
    override fun initViews(savedInstanceState: Bundle?) {
        initPrivacyText()
        iv_wechat_login.setOnClickListener(this)
        iv_privacy.setOnClickListener(this)
        privacyChecked = false
        iv_privacy.setImageResource(R.drawable.common_icon_select_normal)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_login_contain, LoginPhoneFragment()).commit()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_wechat_login -> {
                // Returns when the box is unticked. By then checkPrivacyAgreed has already shown
                // the dialog, so the user must tap again after agreeing.
                if (!checkPrivacyAgreed()) {
                    return
                }
                val iwxapi = WXAPIFactory.createWXAPI(
                    BaseApp.getInstance(),
                    "YOUR_WECHAT_APP_ID", true
                )
                iwxapi.registerApp("YOUR_WECHAT_APP_ID")
                // Without the client installed there is nothing to receive the request, so a toast
                // is shown instead.
                if (!iwxapi.isWXAppInstalled) {
                    ToastUtils.showMessage(this, "未安装微信客户端")
                    return
                }
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                // The request state is sent as the serialized JSON {"dest":"wechat_login"}.
                val json = JSONObject()
                try {
                    json.put("dest", "wechat_login")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                req.state = json.toString()
                iwxapi.sendReq(req)
            }
            R.id.iv_privacy -> {
                privacyChecked = !privacyChecked
                if (privacyChecked) {
                    iv_privacy.setImageResource(R.drawable.common_icon_select_checkout)
                } else {
                    iv_privacy.setImageResource(R.drawable.common_icon_select_normal)
                }
            }
        }
    }

    /**
     * Returns the current flag. When the flag is false, it also opens LoginPrivacyDialog, whose
     * callback clicks iv_privacy. Because the flag is false at that point, that click flips it to
     * true and ticks the icon, but this call has already returned false.
     */
    fun checkPrivacyAgreed(): Boolean {
        if (!privacyChecked) {
            val dialog = LoginPrivacyDialog(this)
            dialog.setCallback {
                iv_privacy.performClick()

            }
            dialog.show()


        }
        return privacyChecked
    }

    /**
     * Forwards taps to an optional listener and draws its text in #FF9838 with no underline.
     */
    private class PrivacySpan(private val listener: View.OnClickListener?) : ClickableSpan() {
        override fun onClick(widget: View) {
            listener?.onClick(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#FF9838")
            ds.isUnderlineText = false
        }

    }

    /**
     * 设置privacy的点击效果和文字
     */
    private fun initPrivacyText() {
        val privacyStr = getString(R.string.home_user_privacy)
        val spanStr = SpannableString(privacyStr).apply {
            // The indices are fixed. Characters 7 to 18 (end 19 is exclusive) open the user
            // agreement, and 20 to the end open the privacy policy, so the string resource must
            // keep those positions.
            setSpan(PrivacySpan(View.OnClickListener {
                openUserAgreement(it)
            }), 7, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(
                PrivacySpan(View.OnClickListener {
                    openPrivacyPolicy(it)
                }), 20, privacyStr.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // ClickableSpan taps only register with LinkMovementMethod set. The transparent highlight
        // hides the pressed background.
        tv_privacy.movementMethod = LinkMovementMethod.getInstance()
        tv_privacy.highlightColor = Color.TRANSPARENT
        tv_privacy.text = spanStr
    }

    /**
     * 用户协议
     */
    private fun openUserAgreement(v: View) {
        ARouter.getInstance().build("/home/home_web")
            .withString("url", "https://links.example/d/terms")
            .withString("title", "用户服务协议")
            .navigation()
    }

    private fun openPrivacyPolicy(v: View) {
        ARouter.getInstance().build("/home/home_web")
            .withString("url", "https://links.example/d/privacy")
            .withString("title", "隐私政策")
            .navigation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

}
