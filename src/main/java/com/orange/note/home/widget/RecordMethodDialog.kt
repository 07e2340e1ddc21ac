/*
 * Bottom sheet offering two ways to enter a question: a scan screen and a camera screen, each
 * opened through ARouter. Both tap handlers first check camera and storage permissions, and when
 * any is missing they show an explaining CommonDialog whose confirm button asks the activity for
 * the permissions instead of navigating. The sheet dismisses itself after either tap.
 */
package com.orange.note.home.widget

import android.Manifest.permission
import android.app.Activity
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.common.util.PermissionHelper
import com.orange.note.common.widget.BottomConfirmDialog
import com.orange.note.common.widget.CommonDialog
import com.orange.note.home.R

/**
 * 录题方式
 */
class RecordMethodDialog(private val activity: Activity) : BottomConfirmDialog(activity) {

    override fun getLayoutId(): Int {
        return R.layout.home_dialog_record_question
    }

    override fun onContentInflated(view: View) {
        // The sheet acts on a tap of either card, so the base dialog's confirm button is hidden
        // and onConfirm2 is left empty.
        confirmView?.visibility = View.GONE
        val recordView = view.findViewById<View>(R.id.cv_record)
        val cameraView = view.findViewById<View>(R.id.cv_camera)

        recordView.setOnClickListener {
            // All three permissions must be held; a single missing one leads to the explanation
            // dialog instead of the scan route.
            if (PermissionHelper.hasContextPermissions(context, permission.CAMERA, permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE)) {
                ARouter.getInstance()
                        .build("/home/scan_code")
                        .withInt("sourceFrom", 2)
                        .navigation()
            } else {
                val dialog = CommonDialog(context, "提示", "使用扫码功能需要授予以下权限：\n1.相机权限：扫码;\n2.存储权限：从相册中读取照片。", "取消", "确定")
                dialog.setListener(object : CommonDialog.ConfirmCallback {
                    override fun onCancel() {}

                    override fun onConfirm() {
                        // The request goes through the activity passed to the constructor, not the
                        // dialog context, with request code 50, which differs from the camera
                        // card's 35.
                        PermissionHelper.requestActivityPermissionsWithTip(activity, 50, permission.CAMERA, permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE)
                    }
                })
                dialog.show()
            }
            // Runs on both branches, so the chooser closes even when only the permission prompt
            // remains on screen.
            dismiss()
        }

        cameraView.setOnClickListener {
            if (PermissionHelper.hasContextPermissions(context, permission.CAMERA, permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE)) {
                ARouter.getInstance()
                    .build("/camera/camera")
                    .navigation()
            } else {
                val dialog = CommonDialog(context, "提示", "使用录题功能需要授予以下权限：\n1.相机权限：拍照录题;\n2.存储权限：保存拍照结果。", "取消", "确定")
                dialog.setListener(object : CommonDialog.ConfirmCallback {
                    override fun onCancel() {}

                    override fun onConfirm() {
                        PermissionHelper.requestActivityPermissionsWithTip(activity, 35, permission.CAMERA, permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE)
                    }
                })
                dialog.show()
            }
            dismiss()
        }
    }

    override fun getTitle(): String {
        return "录题方式"
    }

    override fun onConfirm2() {

    }
}
