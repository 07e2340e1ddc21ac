/*
 * Lets a class's courseware be exported either as an offline zip that is shared as a file, or
 * through an online export whose result opens the QR scan screen. The offline path is a relay of
 * view-model results: fetchObject fills objResult, startExport fills fileResult, zipFolder fills
 * stringResult, and the zip path is then shared. Each observer hides the loading indicator first
 * and stops the chain with a toast on error. The QR path asks for scan permissions, retrying the
 * click once all of them are granted.
 */
package com.orange.note.home.ui.activity

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.FileShareUtils
import com.orange.note.common.util.PermissionHelper
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.CommonDialog
import com.orange.note.home.R
import com.orange.note.home.viewmodel.HtmlExportViewModel
import kotlin.jvm.JvmField

/**
 * Description: 智慧课堂
 */
@Route(path = "/home/smart_class")
class SmartClassActivity : BaseTitleActivity(), View.OnClickListener {

    /**
     * Filled from the route extra "classId" and passed unchanged to both export requests.
     */
    @Autowired(desc = "班级id", name = "classId")
    @JvmField
    var classId: Int = NO_VALUE

    @Autowired(desc = "课件id", name = "coursewareId")
    @JvmField
    var coursewareId: Int = NO_VALUE

    @Autowired(desc = "章节id", name = "chapterId")
    @JvmField
    var chapterId: Int = NO_VALUE

    /**
     * Only the value 1 is told apart: 1 is sent as 1 and any other value, including 2, is sent as
     * 0.
     */
    @Autowired(desc = "workbook type, 1作业本；2试卷", name = "type")
    @JvmField
    var workbookType: Int = NO_VALUE

    companion object {
        /**
         * Since 0 marks a missing id, a real id of 0 is treated the same as an absent one.
         */
        const val NO_VALUE = 0
    }

    /**
     * Its result streams are observed in onCreate, and onClick starts the requests that feed them.
     */
    private val viewModel: HtmlExportViewModel by viewModels()

    override fun getLayoutId2(): Int = R.layout.home_activity_smart_class

    override fun getTitleText(): String = "智慧课堂"

    /**
     * The three texts are parsed as HTML, so markup in those string resources is rendered as
     * styled text.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_offline).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_scan_code).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_net_address).text =
            Html.fromHtml(resources.getString(R.string.home_smart_class_net_address))
        findViewById<TextView>(R.id.tv_scan_b).text =
            Html.fromHtml(resources.getString(R.string.home_smart_class_scan_code))
        findViewById<TextView>(R.id.tv_net_address_2).text =
            Html.fromHtml(resources.getString(R.string.home_smart_class_net_address_2))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The online result is serialized with fastjson into "paramJson", and sourceFrom 1 goes
        // with it to the scan screen.
        viewModel.onlineModelResult.observe(this, Observer { data ->
            removeOfflineProgress()
            data.error?.run {
                ToastUtils.showMessage(this@SmartClassActivity, message)
            } ?: run {
                ARouter.getInstance()
                    .build("/home/scan_code")
                    .withString("paramJson", JSON.toJSONString(data.data))
                    .withInt("sourceFrom", 1)
                    .navigation()
            }
        })
        // First step of the offline chain, which swaps the spinner for one with text before
        // starting the export.
        viewModel.objResult.observe(this, Observer {
            removeOfflineProgress()
            it.error?.run {
                ToastUtils.showMessage(this@SmartClassActivity, message)
            } ?: run {
                showLoadingWithText("资源下载中")
                viewModel.startExport(it.data)
            }
        })
        // Passes the prepared folder's path on for zipping.
        viewModel.fileResult.observe(this, Observer { data ->
            removeOfflineProgress()
            data.error?.run {
                ToastUtils.showMessage(this@SmartClassActivity, message)
            } ?: run {
                // 资源目录准备完成，进行压缩
                showLoadingWithText("文件压缩中")
                viewModel.zipFolder(data.data.path)
            }
        })
        // Final step: the string result is the zip path that is handed to the share sheet.
        viewModel.stringResult.observe(this, Observer { data ->
            removeOfflineProgress()
            data.error?.run {
                ToastUtils.showMessage(this@SmartClassActivity, message)
            } ?: run {
                // 压缩包生成完成
                FileShareUtils.shareFile(this@SmartClassActivity, data.data)
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_offline -> {
                // 离线版
                showLoading()
                // With no courseware id, the first argument is 1 and the id is null. For example,
                // coursewareId 57 gives 0 and "57".
                viewModel.fetchObject(
                    if (coursewareId == NO_VALUE) 1 else 0,
                    if (coursewareId == NO_VALUE) null else coursewareId.toString(),
                    if (chapterId == NO_VALUE) null else chapterId.toString(),
                    classId
                )
            }
            R.id.iv_scan_code -> {
                // 二维码版
                if (PermissionHelper.hasActivityPermissions(
                        this,
                        *ScanPermissions.permissions()
                    )
                ) {
                    showLoading()
                    // Builds its arguments like fetchObject, except that the first one comes from
                    // workbookType.
                    viewModel.fetchOnlineExport(
                        if (workbookType == 1) 1 else 0, // 1作业本 2试卷
                        if (coursewareId == NO_VALUE) null else coursewareId.toString(),
                        if (chapterId == NO_VALUE) null else chapterId.toString(),
                        classId
                    )
                } else {
                    // Both buttons are labelled by their text, and only confirm asks for the
                    // permissions.
                    CommonDialog(
                        this@SmartClassActivity,
                        "提示",
                        "使用录题功能需要授予以下权限：\n1.相机权限：扫描二维码;\n2.存储权限：选取相册中的二维码图片。",
                        "取消",
                        "确定"
                    ).apply {
                        setListener(object : CommonDialog.ConfirmCallback {
                            override fun onConfirm() {
                                // Request code 1 ties this request to the two callbacks below.
                                PermissionHelper.requestActivityPermissionsWithTip(
                                    this@SmartClassActivity,
                                    1,
                                    *ScanPermissions.permissions()
                                )
                            }

                            override fun onCancel() {
                            }
                        })
                    }.show()
                }
            }
        }
    }

    private fun removeOfflineProgress() {
        hideLoading()
    }

    /**
     * Re-runs the scan click only when the granted list is as long as the requested set. If three
     * are asked for and two are granted, nothing happens.
     */
    override fun onPermissionsGranted(requestCode: Int, list: MutableList<String>) {
        if (requestCode == 1 &&
            list.size == ScanPermissions.permissions().size
        ) {
            findViewById<ImageView>(R.id.iv_scan_code).callOnClick()
        }

    }

    /**
     * Any denial under request code 1 shows the camera-permission tip.
     */
    override fun onPermissionsDenied(requestCode: Int, list: MutableList<String>) {
        if (requestCode == 1) {
            ToastUtils.showMessage(this, getString(R.string.home_no_camera_permission_tip))
        }
    }

}
