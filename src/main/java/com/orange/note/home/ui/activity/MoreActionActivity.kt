/*
 * Shows a menu screen whose rows open other routes through ARouter, show confirmation dialogs,
 * copy a contact id, or dispatch a share action. initViews connects every row to this activity's
 * onClick and shows or hides two rows based on values in GlobalSettings. The scan row needs camera
 * and storage permissions: it explains them in a dialog, asks for them, and onPermissionsGranted
 * repeats the click once all of them are granted. The unregister row shows a loading state and
 * calls viewModel.loadHistory(). The observer registered in onCreate then either shows the error
 * or wipes local data and restarts at the splash route.
 */
package com.orange.note.home.ui.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.common.BaseApp
import com.orange.note.common.AppSettings as GlobalSettings
import com.orange.note.common.action.ActionDispatcher
import com.orange.note.common.action.PenManager
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.http.model.ActionEntity
import com.orange.note.common.util.AppInfo
import com.orange.note.common.util.ClipboardUtils
import com.orange.note.common.util.JsonUtils
import com.orange.note.common.util.PermissionHelper
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.CommonDialog
import com.orange.note.common.widget.SimpleItemView
import com.orange.note.home.DataReceiveInit
import com.orange.note.home.R
import com.orange.note.home.viewmodel.HistoryViewModel
import org.json.JSONObject

@Route(path = "/home/user_more_action")
class MoreActionActivity : BaseTitleActivity(), View.OnClickListener {

    /**
     * Request code for the scan permission request; both permission callbacks ignore results that
     * carry any other code.
     */
    private val cameraRequestCode = 0x91
    /**
     * All three permissions are checked and requested together, and onPermissionsGranted compares
     * the granted list against this array's size of three.
     */
    private val permissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Activity-scoped view model; onCreate observes its historyResult to finish the unregister
     * flow.
     */
    private val viewModel by viewModels<HistoryViewModel>()

    override fun getLayoutId2(): Int {
        return R.layout.home_activity_more_action
    }

    override fun getTitleText(): String {
        return "更多操作"
    }

    /**
     * Every row gets this activity as its click listener, so all row behaviour lives in onClick,
     * keyed by view id.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        val sivPenDebug = findViewById<SimpleItemView>(R.id.siv_pen_debug)
        sivPenDebug.setOnClickListener(this)
        val sivPenBind = findViewById<SimpleItemView>(R.id.siv_pen_bind)
        sivPenBind.setOnClickListener(this)

        val sivBeiAn = findViewById<SimpleItemView>(R.id.siv_beiAn)
        sivBeiAn.setOnClickListener(this)
        val sivScan = findViewById<SimpleItemView>(R.id.siv_scan)
        sivScan.setOnClickListener(this)
        val sivReport = findViewById<SimpleItemView>(R.id.siv_report)
        sivReport.setOnClickListener(this)
        val sivUnregister = findViewById<SimpleItemView>(R.id.siv_unregister)
        sivUnregister.setOnClickListener(this)

        val sivShare = findViewById<SimpleItemView>(R.id.siv_share)
        sivShare.setOnClickListener(this)

        val sivXueqingSetting = findViewById<SimpleItemView>(R.id.siv_xq_setting)
        sivXueqingSetting.setOnClickListener(this)

        val siv_privacy_policy = findViewById<SimpleItemView>(R.id.siv_privacy_policy)
        siv_privacy_policy.setOnClickListener(this)

        val siv_user_agreement = findViewById<SimpleItemView>(R.id.siv_user_agreement)
        siv_user_agreement.setOnClickListener(this)

        val siv_zuoye_bind = findViewById<SimpleItemView>(R.id.siv_zuoye_bind)
        siv_zuoye_bind.setOnClickListener(this)

        val siv_box_bind = findViewById<SimpleItemView>(R.id.siv_box_bind)
        siv_box_bind.setOnClickListener(this)

        // The pen-bind row is visible only when the stored MOBILE value exactly equals one of the
        // comma-separated whitelist entries; entries are not trimmed, so "111, 222" yields " 222",
        // which does not match "222".
        val whiteList = GlobalSettings.getString("app.tool.enable.whitelist", "")
        val list = whiteList.split(",")
        if (list.contains(GlobalSettings.getString("MOBILE"))) {
            sivPenBind.visibility = View.VISIBLE
        } else {
            sivPenBind.visibility =  View.GONE
        }

        // A missing role falls back to -1 and hides the row; only roles 9 and 10 show it.
        val role: Int? = GlobalSettings.getIntOrDefault("ROLE", -1)
        if (role == 9 || role == 10) {
            sivXueqingSetting.visibility = View.VISIBLE
        } else {
            sivXueqingSetting.visibility = View.GONE
        }
    }

    /**
     * A null view gives a null id, which matches no branch, so the click does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.siv_pen_debug -> {
                ARouter.getInstance().build("/home/pen_draw").navigation()
            }
            R.id.siv_pen_bind -> ARouter.getInstance().build("/home/bind_pen_tool").navigation()
            R.id.siv_scan -> {
                // Navigates straight to the scan route only when all three permissions are held;
                // otherwise a dialog explains why before any system prompt appears.
                if (PermissionHelper.hasActivityPermissions(this, *permissions)) {
                    ARouter.getInstance().build("/home/scan_code_bind_woekbook_tool").navigation()
                } else {
                    val dialog =
                        CommonDialog(
                            this,
                            "提示",
                            "使用录题功能需要授予以下权限：\n1.相机权限：扫描二维码;\n2.存储权限：选取相册中的二维码图片。",
                            "取消",
                            "确定"
                        )
                    dialog.setListener(object : CommonDialog.ConfirmCallback {
                        override fun onConfirm() {
                            // The outcome arrives in onPermissionsGranted or onPermissionsDenied,
                            // tagged with cameraRequestCode.
                            PermissionHelper.requestActivityPermissionsWithTip(
                                this@MoreActionActivity,
                                cameraRequestCode,
                                *permissions
                            )
                        }

                        // Cancelling requests nothing and leaves the screen as it is.
                        override fun onCancel() {

                        }

                    })
                    dialog.show()
                }
            }
            R.id.siv_report -> {
                // The configured id is copied to the clipboard before the dialog opens, so it
                // stays copied even if the user cancels.
                val kefuWechat = GlobalSettings.getString("app.kefu.wechat")
                ClipboardUtils.copyToClipboard(this, "wechat", kefuWechat)
                val dialog = CommonDialog(
                    this,
                    "微信号${kefuWechat}已复制到粘贴板",
                    "打开微信，即可粘贴添加客服微信", "取消", "打开微信"
                )
                dialog.setListener(object : CommonDialog.ConfirmCallback {
                    override fun onConfirm() {
                        // Launches the app by its package name, using the dialog's context.
                        AppInfo.openApp(dialog.context,"com.tencent.mm")
                    }

                    override fun onCancel() {
                    }
                })
                dialog.show()
            }
            R.id.siv_unregister -> {
                val dialog = CommonDialog(
                    this,
                    "注销确认",
                    "账号注销后，账号下的所有数据将删除，请确定？", "再想一想", "注销"
                )
                dialog.setListener(object : CommonDialog.ConfirmCallback {
                    override fun onConfirm() {
                        //注销
                        showLoading()
                        // The result of this call is handled as the unregister outcome by the
                        // historyResult observer in onCreate, which also hides the loading state
                        // shown just above.
                        viewModel.loadHistory()
                    }

                    override fun onCancel() {
                    }
                })
                dialog.show()
            }
            R.id.siv_xq_setting -> {
                ARouter.getInstance().build("/home/xueqing_setting").navigation()
            }
            R.id.siv_user_agreement -> {
                ARouter.getInstance().build("/home/home_web")
                    .withString("title", "用户协议")
                    .withString("url", "https://short.example/d/agreement")
                    .navigation()
            }
            R.id.siv_privacy_policy -> {
                ARouter.getInstance().build("/home/home_web")
                    .withString("title", "隐私政策")
                    .withString("url", "https://short.example/d/privacy")
                    .navigation()
            }

            R.id.siv_share -> {
                // Only the "action" object of this share config is dispatched
                val shareTxt = """
                    {
                          "title": "分享",
                          "color": "0x333333",
                          "image": "https://m.company.example/tuiguang/share.png",
                          "action": {
                            "type": "share",
                            "share": {
                              "shareType": "web",
                              "shareTitle": "减负增效 精准教学",
                              "shareContent": "“双减背景”下校本作业信息化解决方案",
                              "shareUrl": "${GlobalSettings.getString("page.downloadapp.h5.url", "https://m.download.example/school-based/download/1.0/index.html?v=1.0")}",
                              "thumbImgUrl": "https://m.images.example/images/bdf/log_120.png",
                              "shareImgUrl": "",
                        "platformList":[1,2]
                            },
                            "needLogin": true
                          }
                        }
                """.trimIndent()

                // Parses the whole text, takes the "action" object's JSON text with optString,
                // maps it to ActionEntity through JsonUtils, and hands it to ActionDispatcher with
                // this activity as context.
                ActionDispatcher.execute(
                    this@MoreActionActivity,
                    JsonUtils.fromJson(JSONObject(shareTxt).optString("action"), ActionEntity::class.java)
                )

            }
            R.id.siv_zuoye_bind -> {
                ARouter.getInstance().build("/home/workbook_bind").navigation()
            }
            R.id.siv_box_bind -> {
                ARouter.getInstance().build("/home/box_manager").navigation()
            }
            R.id.siv_beiAn -> {
                // Unlike the agreement and privacy routes, no title extra is passed here.
                ARouter.getInstance().build("/home/home_web")
                    .withString("url", "https://beian.miit.gov.cn/#/home")
                    .navigation()
            }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, list: MutableList<String>) {
        // Only a denial for the scan request shows the toast; other request codes are ignored.
        if (requestCode == cameraRequestCode) {
            ToastUtils.showMessage(this, getString(R.string.home_no_camera_permission_tip))
        }
    }

    override fun onPermissionsGranted(requestCode: Int, list: MutableList<String>) {
        if (requestCode == cameraRequestCode) {
            // The click is repeated only when every requested permission came back granted; for
            // example, 2 of 3 granted does nothing. performClick re-enters the scan branch of
            // onClick, which checks again and then navigates.
            if (list.size == permissions.size) {
                findViewById<SimpleItemView>(R.id.siv_scan).performClick()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each emission first ends the loading state, then shows the error message or, on success,
        // runs the local cleanup.
        viewModel.historyResult.observe(this) {
            hideLoading()
            val error = it.error
            if (error != null) {
                ToastUtils.showMessage(this, error.message)
            } else {
                // Clears both local DAO tables and the settings cache, then disconnects the pen,
                // before restarting, so the splash route starts without the old account's data.
                BaseApp.getInstance().daoSession.searchHistoryDao.deleteAll()
                BaseApp.getInstance().daoSession.webStoreDataDao.deleteAll()
                GlobalSettings.clearCache()
                PenManager.getInstance().disconnectPen(this)
                // NEW_TASK together with CLEAR_TASK drops the existing back stack, so splash
                // becomes the only screen; finish() also closes this one.
                ARouter.getInstance().build("/home/splash")
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation()
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-enables DataReceiveInit every time this screen resumes, including on returning from
        // any screen routed to from here.
        DataReceiveInit.setEnabled(true)
    }
}
