/*
 * Shows the account and security screen with two rows: phone binding and password. The phone row
 * asks for confirmation, showing the stored number, before routing to the binding screen; the
 * password row routes straight to password setup. Row texts are filled in onResume rather than
 * initViews, so changes made on those screens show when the user comes back.
 */
package com.orange.note.home.ui.activity

import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.common.AppSettings as GlobalSettings
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.widget.CommonDialog
import com.orange.note.common.widget.SimpleItemView
import com.orange.note.home.R
import com.orange.note.singleclick.SingleClick

@Route(path = "/home/account_and_safe")
class AccountAndSafeActivity : BaseTitleActivity(), View.OnClickListener {
    override fun getTitleText(): String {
        return "账号与安全"
    }

    override fun getLayoutId2(): Int {
        return R.layout.home_activity_account_and_safe
    }

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<SimpleItemView>(R.id.siv_phone).setOnClickListener(this)
        findViewById<SimpleItemView>(R.id.siv_password).setOnClickListener(this)
    }

    @SingleClick
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.siv_phone -> {
                val commonDialog =
                    CommonDialog(this, "更换绑定的手机号?", "当前绑定的手机号为${GlobalSettings.getString("MOBILE")}", "取消", "更换")
                commonDialog.setListener(object : CommonDialog.ConfirmCallback {
                    override fun onConfirm() {
                        ARouter.getInstance().build("/home/bind_phone").navigation()
                    }

                    override fun onCancel() {

                    }
                })
                commonDialog.show()
            }
            R.id.siv_password -> {
                ARouter.getInstance().build("/home/set_password").navigation()
            }
        }
    }

    /**
     * Runs on every return to this screen, so a number or password set on the routed screens is
     * reflected here.
     */
    override fun onResume() {
        super.onResume()
        findViewById<SimpleItemView>(R.id.siv_phone).setContentText(GlobalSettings.getString("MOBILE"))
        // The can_password flag only picks the label, "set" or "not set"; the password itself is
        // never read here.
        if (GlobalSettings.getBoolean("can_password")) {
            findViewById<SimpleItemView>(R.id.siv_password).setContentText("已设置")
        } else {
            findViewById<SimpleItemView>(R.id.siv_password).setContentText("未设置")
        }
    }

}
