/*
 * Runs an action at once if the camera permission is already granted, and otherwise first shows a
 * confirm dialog.
 */
package com.orange.note.common.util

import android.Manifest.permission.CAMERA
import android.content.Context
import com.orange.note.common.widget.CommonDialog

object CameraPermission {
    private val CAMERA_PERMISSIONS = arrayOf(CAMERA)

    fun request(context: Context, block: () -> Unit) = requestCameraPermission(context, block)

    fun requestCameraPermission(context: Context, block: () -> Unit) {
        // When the permission is held, block runs at once and no dialog is shown.
        if (PermissionHelper.hasContextPermissions(context, *CAMERA_PERMISSIONS)) {
            block.invoke()
        } else {
            val confirmDialog = CommonDialog(context, "提示",
                    "使用录题功能需要授予以下权限：\n1.相机权限：拍照录题;\n2.存储权限：保存拍照结果。",
                    "取消", "确定")
            // The callback runs block only when the user confirms, and cancelling drops it.
            confirmDialog.setListener(CameraPermissionCallback(block))
            confirmDialog.show()
        }
    }

    class CameraPermissionCallback(private val block: () -> Unit) : CommonDialog.ConfirmCallback {
        override fun onConfirm() {
            block.invoke()

        }

        /**
         * Nothing happens on cancel, so block never runs.
         */
        override fun onCancel() {
        }
    }
}
