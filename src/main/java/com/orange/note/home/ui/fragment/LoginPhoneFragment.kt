/*
 * Implements phone-number login with an SMS code. Clicks validate the phone field, then ask a
 * LoginViewModel either to send a code or to log in. The password option instead swaps this
 * fragment for LoginPasswordFragment in the host container. Results come back through two LiveData
 * observers registered in onCreate, which close the progress indicator and then either toast the
 * error or act on success. A sent code starts a countdown on the verify button, and a successful
 * login saves the teacher info, then routes by the stored unit type while clearing the task.
 */
package com.orange.note.home.ui.fragment

import android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.common.AppSettings
import com.orange.note.common.base.BaseFragment
import com.orange.note.common.util.SchedulerTransformers
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.HomeInfoPrefs
import com.orange.note.home.R
import com.orange.note.home.http.model.LoginModel
import com.orange.note.home.ui.activity.PhoneLoginActivity
import com.orange.note.home.viewmodel.LoginViewModel
import com.orange.note.net.exception.ApiException
import rx.Observable
import rx.Subscriber
import java.util.concurrent.TimeUnit

class LoginPhoneFragment : BaseFragment(), View.OnClickListener {

    /**
     * Scoped to this fragment, so the observers registered in onCreate and the calls made from
     * onClick share one view model instance.
     */
    private val loginVM by lazy { ViewModelProvider(this).get(LoginViewModel::class.java) }

    override fun getLayoutId() = R.layout.home_fragment_phone_login

    /**
     * Views are looked up with requireView() rather than the v parameter, so this must only run
     * once the fragment's view exists.
     */
    override fun initView(v: View?) {
        requireView().findViewById<TextView>(R.id.tv_verify).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_login).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_password_login).setOnClickListener(this)
    }

    /**
     * Every validation failure toasts and returns before showProgress, so no progress indicator is
     * left open. Any exception thrown here, including from requireView or requireContext, is only
     * printed.
     */
    override fun onClick(v: View?) {
        try {
            when (v?.id) {
                R.id.tv_verify -> {
                    var phone = requireView().findViewById<EditText>(R.id.et_phone).text.toString()
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtils.showMessage(requireContext(), "请输入手机号")
                        return
                    }
                    // Accepts exactly 11 digits; for example, a 10-digit entry or one containing a
                    // space or dash is rejected.
                    if (!TextUtils.isDigitsOnly(phone) || phone.length != 11) {
                        ToastUtils.showMessage(requireContext(), "手机号格式有误")
                        return
                    }
                    showProgress()
                    loginVM.sendSmsCode(phone)
                }
                R.id.tv_login -> {
                    var phone = requireView().findViewById<EditText>(R.id.et_phone).text.toString()
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtils.showMessage(requireContext(), "请输入手机号")
                        return
                    }
                    if (!TextUtils.isDigitsOnly(phone) || phone.length != 11) {
                        ToastUtils.showMessage(requireContext(), "手机号格式有误")
                        return
                    }
                    var code = requireView().findViewById<EditText>(R.id.et_verify).text.toString()
                    if (TextUtils.isEmpty(code)) {
                        ToastUtils.showMessage(requireContext(), "请输入验证码")
                        return
                    }
                    // Login continues only when hosted by PhoneLoginActivity and its privacy check
                    // passes; in any other host the click does nothing.
                    if (activity is PhoneLoginActivity) {
                        if (!(activity as PhoneLoginActivity).checkPrivacyAgreed()) {
                            return
                        }
                    } else {
                        return
                    }
                    // The stored token is cleared before the request is sent, so it stays null if
                    // this login fails.
                    AppSettings.putString("LOGIN_TOKEN", null)
                    showProgress()
                    loginVM.loginWithCode(phone, code)
                }
                R.id.tv_password_login -> {
                    // The safe calls make this a no-op when the fragment is not attached to an
                    // activity.
                    activity?.supportFragmentManager?.beginTransaction()?.replace(
                        R.id.fl_login_contain,
                        LoginPasswordFragment()
                    )?.commit()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate with the fragment as owner, so each fragment instance adds these
        // observers once. A null result only dismisses progress.
        loginVM.captchaResult.observe(this, { result ->
            dismissProgress()
            if (result == null) {
                return@observe
            }
            val error = result.error
            if (error != null) {
                ToastUtils.showMessage(requireContext(), error.message)
            } else {
                // The countdown starts only after a successful send, so the button stays clickable
                // after a failed request.
                countDown()
            }
        })
        loginVM.verifyLoginResult.observe(this, { result ->
            dismissProgress()
            if (result == null) {
                return@observe
            }
            val e = result.error
            if (e != null) {
                // 5103: the account belongs to several units, let the user pick one
                if (e is ApiException && e.errCode == 5103) {
                    // Assumes the exception content is a LoginModel; any other type throws
                    // ClassCastException, which this observer does not catch.
                    var loginModel = e.content as LoginModel
                    ARouter.getInstance().build("/home/select_unit")
                        .withParcelableArrayList("unitList", loginModel.unitList)
                        .navigation()
                    return@observe
                }
                ToastUtils.showMessage(requireContext(), e.message)
            } else {
                val data = result.data
                data as LoginModel
                var teacherBean = data.teacher
                // Routing and finishing run inside the lambda passed to saveTeacherInfo, so they
                // happen only when that call invokes it.
                HomeInfoPrefs.saveTeacherInfo(teacherBean) {
                    var unitType = AppSettings.getIntOrDefault("unit_type", 0)
                    // A unit_type of 2 opens /home/xiaocheng. Any other value, including the
                    // default 0 when none is stored, opens /home/home_page. Both clear the task,
                    // so Back does not return to login.
                    when (unitType) {
                        2 -> {
                            ARouter.getInstance()
                                .build("/home/xiaocheng")
                                .withFlags(FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK)
                                .navigation()
                        }
                        else -> {
                            ARouter.getInstance()
                                .build("/home/home_page")
                                .withFlags(FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK)
                                .navigation()
                        }
                    }
                    activity?.finish()
                }
            }
        })
    }


    /**
     * interval emits 0, 1, 2 and so on, and take(61) keeps 0..60, which map turns into 60, 59, …,
     * 0. The first tick arrives immediately and the last about 60 seconds later, after which
     * onCompleted runs.
     */
    private fun countDown() {
        var subscription = Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(61)
            .map { t -> 60L - t }
            .compose(SchedulerTransformers.ioToMainTransformer())
            .subscribe(object : Subscriber<Long>() {
                override fun onNext(t: Long?) {
                    // The disabled state, text and grey colour are reapplied on every tick, not
                    // only on the first.
                    requireView().findViewById<TextView>(R.id.tv_verify).isClickable = false
                    requireView().findViewById<TextView>(R.id.tv_verify).text =
                        getString(R.string.home_verify_code_second, t)
                    requireView().findViewById<TextView>(R.id.tv_verify)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.common_grey))
                }

                // After the tick showing 0, the button becomes clickable again with its original
                // text and colour.
                override fun onCompleted() {
                    requireView().findViewById<TextView>(R.id.tv_verify).isClickable = true
                    requireView().findViewById<TextView>(R.id.tv_verify)
                        .setTextColor(Color.parseColor("#FF9838"))
                    requireView().findViewById<TextView>(R.id.tv_verify).text =
                        getString(R.string.home_get_verify)

                }

                // An error restores the button the same way completion does, and also shows the
                // error message.
                override fun onError(t: Throwable) {
                    t.printStackTrace()
                    ToastUtils.showMessage(requireContext(), t.message)
                    requireView().findViewById<TextView>(R.id.tv_verify).isClickable = true
                    requireView().findViewById<TextView>(R.id.tv_verify)
                        .setTextColor(Color.parseColor("#FF9838"))
                    requireView().findViewById<TextView>(R.id.tv_verify).text =
                        getString(R.string.home_get_verify)

                }
            })
        // Handed to BaseFragment's addSubscription rather than kept in a field here.
        addSubscription(subscription)
    }
}
