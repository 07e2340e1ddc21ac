/*
 * Collects a phone number and password, checks them locally, and passes them to LoginViewModel for
 * a password login. The result arrives later through passwordLoginResult, which onCreate observes
 * so the observer is in place before any click can start a request. On success the teacher info is
 * saved and the app routes to one of two home screens in a fresh task. An ApiException with code
 * 5103 routes instead to a unit selection screen carrying the returned unit list, and the second
 * button swaps in LoginPhoneFragment.
 */
package com.orange.note.home.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.common.AppSettings
import com.orange.note.common.base.BaseFragment
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.HomeInfoPrefs
import com.orange.note.home.R
import com.orange.note.home.http.model.LoginModel
import com.orange.note.home.ui.activity.PhoneLoginActivity
import com.orange.note.home.viewmodel.LoginViewModel
import com.orange.note.net.exception.ApiException

class LoginPasswordFragment : BaseFragment(), View.OnClickListener {

    /**
     * Created on first use and scoped to this fragment, so onCreate's observer and onClick share
     * the same view model instance.
     */
    private val loginVM by lazy { ViewModelProvider(this).get(LoginViewModel::class.java) }

    override fun getLayoutId(): Int {
        return R.layout.home_fragment_password_login
    }

    override fun initView(view: View?) {
        requireView().findViewById<TextView>(R.id.tv_login).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_verify_login).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        try {
            when (v?.id) {
                R.id.tv_login -> {
                    val phone = requireView().findViewById<EditText>(R.id.et_phone).text.toString()
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtils.showMessage(requireContext(), "请输入手机号")
                        return
                    }
                    // Accepts exactly 11 digits; for example a 10-digit number, or one with a
                    // space or plus sign, gets the format toast.
                    if (!TextUtils.isDigitsOnly(phone) || phone.length != 11) {
                        ToastUtils.showMessage(requireContext(), "手机号格式有误")
                        return
                    }
                    val pwd = requireView().findViewById<EditText>(R.id.et_verify).text.toString()
                    if (TextUtils.isEmpty(pwd)) {
                        ToastUtils.showMessage(requireContext(), "请输入密码")
                        return
                    }
                    // The login only goes ahead when the host is PhoneLoginActivity and its
                    // privacy check returns true; in any other host the click does nothing.
                    val loginActivity = activity
                    if (loginActivity is PhoneLoginActivity) {
                        if (!loginActivity.checkPrivacyAgreed()) {
                            return
                        }
                    } else {
                        return
                    }
                    // The stored LOGIN_TOKEN is set to null before the new request is sent.
                    AppSettings.putString("LOGIN_TOKEN", null)
                    // The observer dismisses this progress indicator before anything else, for
                    // every result including null.
                    showProgress()
                    loginVM.loginWithPassword(phone, pwd)
                }
                R.id.tv_verify_login -> {
                    activity?.supportFragmentManager?.beginTransaction()
                        ?.replace(R.id.fl_login_contain, LoginPhoneFragment())
                        ?.commit()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bound to the fragment's own lifecycle rather than its view's, so it stays registered
        // while the view is recreated.
        loginVM.passwordLoginResult.observe(this, Observer {
            dismissProgress()
            if (it == null) {
                return@Observer
            }
            if (it.error != null) {
                val error = it.error
                if (error is ApiException) {
                    if (error.errCode == 5103) {
                        //学院学校处理
                        val postcard = ARouter.getInstance().build("/home/select_unit")
                        postcard.withParcelableArrayList(
                            "unitList",
                            (error.content as LoginModel).unitList
                        )
                            .navigation()
                        return@Observer
                    }
                }
                // Any other failure, including an ApiException with a different code, only shows
                // its message.
                ToastUtils.showMessage(requireContext(), error?.message)
                return@Observer
            }
            val loginModel = it.data
            val teacher = loginModel.teacher
            // Routing waits for the save callback. unit_type defaults to 0 when absent, so only a
            // stored 2 opens /home/xiaocheng. Both routes clear the existing task before the host
            // activity is finished.
            HomeInfoPrefs.saveTeacherInfo(teacher) {
                val unitType = AppSettings.getIntOrDefault("unit_type", 0)
                if (unitType != 2) {
                    ARouter.getInstance().build("/home/home_page")
                        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .navigation()
                } else {

                    ARouter.getInstance().build("/home/xiaocheng")
                        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .navigation()
                }
                activity?.finish()
            }
        })
    }

}
