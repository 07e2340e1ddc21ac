/*
 * Shows the signed-in user's profile screen. Avatar, name, institution and school year come from
 * GlobalSettings, and each row either routes through ARouter or opens a dialog. The points request
 * started in initViews updates the points card through the jsonResult observer registered in
 * onCreate. The title-bar scan action first checks permissions, then asks the export view model
 * for data whose result opens the scan screen. Picking a school year stores it, clears the saved
 * subject picks and broadcasts the change over RxBus.
 */
package com.orange.note.home.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.orange.note.common.AppSettings as GlobalSettings
import com.orange.note.common.RxBus
import com.orange.note.common.action.PenManager
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.event.HomeTabCheckEvent
import com.orange.note.common.event.ResourceTabCheckEvent
import com.orange.note.common.util.GlideUtils
import com.orange.note.common.util.PermissionHelper
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.CommonDialog
import com.orange.note.common.widget.SimpleItemView
import com.orange.note.home.R
import com.orange.note.home.http.model.SchoolYearModel
import com.orange.note.home.viewmodel.HtmlExportViewModel
import com.orange.note.home.viewmodel.IntegralViewModel
import com.orange.note.home.widget.SchoolYearDialog2
import com.orange.note.singleclick.SingleClick
import de.hdodenhof.circleimageview.CircleImageView
import org.greenrobot.eventbus.EventBus

@Route(path = "/home/home_about")
class AboutChengguoActivity : BaseTitleActivity(), View.OnClickListener {

    /**
     * Both view models are created lazily on first access and are scoped to this activity.
     */
    private val profileViewModel: IntegralViewModel by viewModels()
    private val resourceViewModel: HtmlExportViewModel by viewModels()

    override fun initViews(savedInstanceState: Bundle?) {
        // Reveals the right-side scan icon in the title bar; the action it triggers is implemented
        // in onMenuClick.
        titleBar.menuLayout.visibility = View.VISIBLE
        titleBar.rightMenuImageView.run {
            visibility = View.VISIBLE
            setImageResource(R.drawable.home_icon_scan)
        }

        // TextUtils.isEmpty treats both null and "" as empty, so a missing URL falls back to the
        // bundled avatar.
        if (!TextUtils.isEmpty(GlobalSettings.getString("HEAD_IMG_URL"))) {
            GlideUtils.loadImage(this@AboutChengguoActivity,GlobalSettings.getString("HEAD_IMG_URL"),findViewById<CircleImageView>(R.id.iv_header))
        } else {
            findViewById<CircleImageView>(R.id.iv_header).setImageResource(R.drawable.home_cg_avatar)
        }
        findViewById<TextView>(R.id.tv_nickname).text = GlobalSettings.getString("USERNAME")
        findViewById<TextView>(R.id.tv_institution).text = GlobalSettings.getString("unit_name")
        findViewById<SimpleItemView>(R.id.siv_institution).setContentText(GlobalSettings.getString("unit_name"))
        // Defaults to "" so the row is blank, rather than showing a null value, when no year has
        // been chosen.
        findViewById<SimpleItemView>(R.id.siv_school_year).setContentText(GlobalSettings.getStringOrDefault("schoolYearName",""))

        // Every row shares this activity as its listener, and onClick dispatches on the view id.
        findViewById<ConstraintLayout>(R.id.cv_contain_action).setOnClickListener(this)
        findViewById<SimpleItemView>(R.id.siv_institution).setOnClickListener(this)
        findViewById<SimpleItemView>(R.id.siv_school_year).setOnClickListener(this)
        findViewById<SimpleItemView>(R.id.siv_account_safe).setOnClickListener(this)
        findViewById<SimpleItemView>(R.id.siv_more_action).setOnClickListener(this)
        findViewById<SimpleItemView>(R.id.siv_helper).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_logout).setOnClickListener(this)
        findViewById<SimpleItemView>(R.id.siv_class).setOnClickListener(this)
        findViewById<SimpleItemView>(R.id.my_paper).setOnClickListener(this)


        // Only starts the request; the points and the card's visibility are applied later by the
        // jsonResult observer.
        profileViewModel.loadIntegralList()
    }

    @SingleClick
    override fun onClick(v: View?) {
        // A null view matches no branch, so the click does nothing.
        when (v?.id) {
            R.id.my_paper -> {
                // A missing unit_type reads as 0, which takes the home-page path below.
                val myUnitType = GlobalSettings.getInt("unit_type", 0)
                // For unit_type 2, the resource screen opens directly on index 3. Other unit types
                // open the home page and then pick home tab 3 and resource sub-tab 3 through
                // EventBus rather than route extras.
                if (myUnitType != 2) {
                    ARouter.getInstance().build("/home/home_page").navigation()
                    EventBus.getDefault().post(HomeTabCheckEvent(3))
                    EventBus.getDefault().post(ResourceTabCheckEvent(3))
                } else {
                    ARouter.getInstance().build("/home/resource")
                        .withInt("index",3)
                        .navigation()
                }
            }
            R.id.siv_helper -> {
                ARouter.getInstance()
                    .build("/home/home_web")
                    .withString("url", GlobalSettings.getString("page.help.h5.url"))
                    .navigation()
            }
            R.id.cv_contain_action -> {
                ARouter.getInstance().build("/user/integral_list").navigation()
            }
            R.id.siv_institution -> {
                // The stored unit id is passed as selectedUnitId to the picker screen.
                ARouter.getInstance().build("/home/select_unit")
                    .withInt("selectedUnitId",GlobalSettings.getInt(GlobalSettings.UNIT_ID))
                    .navigation()
            }
            R.id.siv_school_year -> {
                // A new dialog and listener are built on each tap.
                val schoolYearDialog = SchoolYearDialog2(this)
                schoolYearDialog.setOnItemSelectedListener {
                    try{
                        // If the cast fails, the exception is caught below and only logged, and no
                        // setting changes.
                        val schoolYear = it as SchoolYearModel
                        // An entry with id "-1" is ignored: nothing is stored, the label stays and
                        // nothing is broadcast.
                        if("-1" != schoolYear.schoolYearId){
                            GlobalSettings.putString("schoolYearId",schoolYear.schoolYearId)
                            GlobalSettings.putString("schoolYearName",schoolYear.name)
                            //切换学年后重置已选科目
                            GlobalSettings.putString("subject_id_2","-1")
                            GlobalSettings.putString("subject_id_3","-1")
                            GlobalSettings.putString("subject_id_4","-1")
                            findViewById<SimpleItemView>(R.id.siv_school_year).setContentText(schoolYear.name)
                            // Posted only after the settings are written, so receivers that read
                            // GlobalSettings see the new year and the reset subjects.
                            RxBus.getInstance().post(Intent("CHANGE_SCHOOL_YEAR_ID"))
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }

                }
                schoolYearDialog.show()
            }
            R.id.siv_account_safe -> {
                ARouter.getInstance().build("/home/account_and_safe").navigation()
            }
            R.id.siv_more_action -> {
                ARouter.getInstance().build("/home/user_more_action").navigation()
            }
            R.id.tv_logout -> {
                val commonDialog =
                    CommonDialog(this, "确定退出当前账号？", "取消", "确定")
                commonDialog.setListener(object : CommonDialog.ConfirmCallback {
                    override fun onConfirm() {
                        // Clears the cached settings and disconnects the pen. Opening the splash
                        // screen with CLEAR_TASK | NEW_TASK then removes every existing activity
                        // in the task, and finish() ends this one.
                        GlobalSettings.clearCache()
                        PenManager.getInstance().disconnectPen(this@AboutChengguoActivity)
                        ARouter.getInstance().build("/home/splash")
                            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                            .navigation()
                        finish()
                    }

                    override fun onCancel() {

                    }
                })
                commonDialog.show()
            }
            R.id.siv_class ->{
                ARouter.getInstance()
                    .build("/home/home_web")
                    .withString("url", GlobalSettings.getString("page.myClass.h5.url"))
                    .navigation()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Answers the scan request from onMenuClick. It hides the loading shown there and passes
        // the result data as a JSON string in paramJson; if the data is null, paramJson is null.
        resourceViewModel.onlineModelResult.observe(this) {
            hideLoading()
            ARouter.getInstance()
                .build("/home/scan_code")
                .withString("paramJson", it.data?.run {
                    JSON.toJSONString(this)
                })
                .navigation()
        }

        // An error is shown as a toast and stops processing; null data is ignored. Otherwise the
        // "show" flag toggles the points card and "points" fills the count. Any exception here is
        // only logged.
        profileViewModel.jsonResult.observe(this) {
            try {
                val error = it.error
                if (null != error) {
                    ToastUtils.showMessage(this, error.message)
                    return@observe
                }
                val data = it.data
                if (data == null) {
                    return@observe
                } else {
                    val isShow = data.getBooleanValue("show")
                    findViewById<ConstraintLayout>(R.id.cv_contain_action).visibility = if (isShow) View.VISIBLE else View.GONE
                    findViewById<TextView>(R.id.tv_integral).text = data.getIntValue("points").toString()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onMenuClick() {
        // The spread operator passes the PERMISSIONS array as varargs.
        if (PermissionHelper.hasActivityPermissions(this, *PERMISSIONS)) {
            showLoading()
            // A workbook_type of 1 is sent as is and any other value becomes 0; for example, 2 is
            // sent as 0. A courseware_id or chapter_id of 0 counts as unset and is sent as null;
            // otherwise the id goes as a decimal string. The class id defaults to 0.
            resourceViewModel.fetchOnlineExport(
                GlobalSettings.getInt("workbook_type", 0)
                    .takeIf { it == 1 } ?: 0,
                if (GlobalSettings.getInt("courseware_id", 0) != 0) {
                    GlobalSettings.getInt("courseware_id", 0).toString()
                } else null,
                if (GlobalSettings.getInt("chapter_id", 0) != 0) {
                    GlobalSettings.getInt("chapter_id", 0).toString()
                } else null,
                GlobalSettings.getInt(
                    GlobalSettings.CLASS_ID, 0
                )
            )

        } else {
            // Explains why the camera and storage permissions are needed before asking for them;
            // cancelling does nothing.
            val commonDialog =
                CommonDialog(
                    this, "提示"
                    , "使用扫码功能需要授予以下权限：\n1.相机权限：扫描二维码;\n2.存储权限：选取相册中的二维码图片。",
                    "取消",
                    "确定"
                )
            commonDialog.setListener(object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    // Request code 1 is what onPermissionsGranted and onPermissionsDenied match
                    // on.
                    PermissionHelper.requestActivityPermissionsWithTip(
                        this@AboutChengguoActivity,
                        1,
                        *PERMISSIONS
                    )
                }

                override fun onCancel() {
                }
            })
            commonDialog.show()
        }
    }

    override fun getTitleText(): String {
        return "个人中心"
    }

    override fun getLayoutId2(): Int {
        return R.layout.home_activity_about
    }

    override fun onPermissionsGranted(requestCode: Int, list: MutableList<String>) {
        when (requestCode) {
            1 -> {
                // The scan is retried only when every requested permission was granted. A partial
                // grant, such as camera only (1 of 2), does nothing here.
                if (list.size == PERMISSIONS.size) {
                    onMenuClick()
                }
            }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, list: MutableList<String>) {
        when (requestCode) {
            1 -> {
                // Any denial under request code 1 shows the missing-permission tip.
                ToastUtils.showMessage(this, getString(R.string.home_no_camera_permission_tip))
            }
        }
    }

    companion object {
        /** Scanning needs the camera, and storage to pick a code image from the album. */
        private val PERMISSIONS = arrayOf(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE)
    }
}
