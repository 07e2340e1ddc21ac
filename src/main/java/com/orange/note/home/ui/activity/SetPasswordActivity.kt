/*
 * Checks the new password and its confirmation when save is tapped, then asks AccountViewModel to
 * reset the password and waits on its passwordResult. The observer always hides the loading
 * indicator first. A failed result shows the server's message and keeps the screen open. Success
 * stores can_password as true in AppSettings, shows a toast and closes the screen.
 */
package com.orange.note.home.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.orange.note.common.AppSettings
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.viewmodel.AccountViewModel

/**
 * Setting or changing the login password (from the account screen): the new password twice; once
 * saved the account shows a password as set.
 */
@Route(path = "/home/set_password")
class SetPasswordActivity : BaseTitleActivity() {

    private val viewModel by lazy { ViewModelProvider(this).get(AccountViewModel::class.java) }

    override fun getTitleText(): String = getString(R.string.home_set_password_title)

    override fun getLayoutId2(): Int = R.layout.home_activity_set_password

    override fun initViews(savedInstanceState: Bundle?) {
        val password = findViewById<EditText>(R.id.et_password)
        val confirm = findViewById<EditText>(R.id.et_password_confirm)
        findViewById<android.view.View>(R.id.tv_save).setOnClickListener {
            val text = password.text.toString()
            when {
                TextUtils.isEmpty(text) -> ToastUtils.showMessage(this, "请输入新密码")
                // This runs only after the empty check, so a filled password with an empty
                // confirmation lands here as a mismatch.
                text != confirm.text.toString() -> ToastUtils.showMessage(this, "两次输入的密码不一致")
                else -> {
                    showLoading()
                    viewModel.resetPassword(text)
                }
            }
        }
        viewModel.passwordResult.observe(this) { result ->
            hideLoading()
            // A null result has no error, so it takes the success path as well.
            val error = result?.error
            if (error != null) {
                ToastUtils.showMessage(this, error.message)
                return@observe
            }
            AppSettings.putBoolean("can_password", true)
            ToastUtils.showMessage(this, "密码设置成功")
            finish()
        }
    }
}
