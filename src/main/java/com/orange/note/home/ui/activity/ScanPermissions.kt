/*
 * Gives Java callers, through @JvmStatic, a new array of the three permissions on each call.
 */
package com.orange.note.home.ui.activity

import android.Manifest

/**
 * 扫码权限：相机扫描二维码，存储选取相册中的二维码图片
 */
object ScanPermissions {
    @JvmStatic
    fun permissions(): Array<String> = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
}
