/*
 * A screen for binding a phone number: the user types a number of exactly 11 characters, asks for
 * an SMS code, then submits the number and the code. Clicks go through onClick, which checks the
 * input, shows loading and calls the view model. Results come back through two observers set up in
 * onCreate; each hides loading, then either shows the error as a toast or carries on. A sent code
 * starts a 60-second countdown on the verify button, and a successful bind stores the returned
 * string under "MOBILE" and closes the screen.
 */
package com.orange.note.home.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Route
import com.orange.note.common.AppSettings
import com.orange.note.common.arch.Result2
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.SchedulerTransformers
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.viewmodel.AccountViewModel
import rx.Observable
import rx.Subscriber
import java.util.concurrent.TimeUnit

/**
 * 绑定手机号 Activity
 */
@Route(path = "/home/bind_phone")
class BindPhoneActivity : BaseTitleActivity(), View.OnClickListener {
    /**
     * Scoped to this activity by viewModels(), so the same instance backs both observers and both
     * requests.
     */
    private val viewModel: AccountViewModel by viewModels()

    /**
     * These three views are set in initViews; reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tvVerify: TextView
    private lateinit var etVerify: EditText
    private lateinit var etPhone: EditText

    override fun getLayoutId2(): Int {
        return R.layout.home_activity_bind_phone
    }

    override fun getTitleText(): String {
        return "绑定手机号"
    }

    override fun initViews(savedInstanceState: Bundle?) {
        tvVerify = findViewById<TextView>(R.id.tv_verify)
        tvVerify.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_next).setOnClickListener(this)
        etVerify = findViewById<EditText>(R.id.et_verify)
        etPhone = findViewById<EditText>(R.id.et_phone)
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.tv_verify) {
            val phone = etPhone.text.toString()
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showMessage(this, "请输入手机号")
                return
            }
            // Length is the only format check, so any 11 characters pass and "1380013800" (10
            // characters) is rejected.
            if (phone.length != 11) {
                ToastUtils.showMessage(this, "手机号格式有误")
                return
            }
            // Matched by the hideLoading call in onSendCodeResult once smsResult emits.
            showLoading()
            viewModel.sendSmsCode(phone)
        } else if (id == R.id.tv_next) {
            submitBinding()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observers are tied to this activity's lifecycle, so results arrive only while it is
        // at least started and stop after it is destroyed.
        viewModel.smsResult.observe(this, { value: Result2<*>? -> onSendCodeResult(value) })
        viewModel.registerResult.observe(this, { value: Result2<*>? -> onBindResult(value) })
    }

    /**
     * Checks the phone again because tv_next can be pressed without first requesting a code.
     */
    private fun submitBinding() {
        val phone = etPhone.text.toString()
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showMessage(this, "请输入手机号")
            return
        }
        if (phone.length != 11) {
            ToastUtils.showMessage(this, "手机号格式有误")
            return
        }
        val verifyCode = etVerify.text.toString()
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showMessage(this, "请输入验证码")
            return
        }
        showLoading()
        viewModel.register(phone, verifyCode)
    }

    private fun onBindResult(result: Result2<*>?) {
        hideLoading()
        // A null result only clears the loading state; no toast is shown.
        if (result == null) return
        val error = result.error
        if (error != null) {
            ToastUtils.showMessage(this, error.message)
            return
        }
        // Casts data to String?, so data of any other type throws ClassCastException here.
        AppSettings.putString("MOBILE", result.data as String?)
        ToastUtils.showMessage(this, "绑定成功")
        finish()
    }

    private fun onSendCodeResult(result: Result2<*>?) {
        hideLoading()
        if (result == null) return
        val error = result.error
        if (error != null) {
            ToastUtils.showMessage(this, error.message)
            return
        }
        //发送成功
        startCountdown()
    }

    /**
     * 验证码倒计时
     */
    private fun startCountdown() {
        // interval emits 0, 1, 2…; take(61) keeps ticks 0 to 60, and map turns them into 60 down
        // to 0. The label therefore shows 60 first and 0 last, and onCompleted fires at about 60
        // seconds.
        val countDownTime = 60
        addSubscription2(Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(countDownTime + 1)
            .map { tick -> countDownTime - tick }
            .compose(SchedulerTransformers.ioToMainTransformer())
            .subscribe(object : Subscriber<Long?>() {
                override fun onNext(second: Long?) {
                    // Disabled while counting so another code can't be requested. onCompleted and onError
                    // both restore the click, colour and label, so the button never stays locked.
                    tvVerify.isClickable = false
                    // Formats the remaining seconds into the home_verify_code_second string
                    // resource.
                    tvVerify.text = getString(R.string.home_verify_code_second, second)
                    tvVerify.setTextColor(ContextCompat.getColor(this@BindPhoneActivity, R.color.common_grey))
                }

                // Runs after the 0 value, putting back the theme colour and the "get code" label.
                override fun onCompleted() {
                    tvVerify.isClickable = true
                    tvVerify.setTextColor(ContextCompat.getColor(this@BindPhoneActivity, R.color.common_theme_color))
                    tvVerify.text = getString(R.string.home_get_verify)
                }

                override fun onError(t: Throwable) {
                    // Shows the error message as a toast, then resets the button the same way
                    // onCompleted does.
                    t.printStackTrace()
                    ToastUtils.showMessage(this@BindPhoneActivity, t.message)
                    tvVerify.isClickable = true
                    tvVerify.setTextColor(ContextCompat.getColor(this@BindPhoneActivity, R.color.common_theme_color))
                    tvVerify.text = getString(R.string.home_get_verify)
                }
            }))
    }
}
