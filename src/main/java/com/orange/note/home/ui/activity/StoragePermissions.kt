@file:JvmName("StoragePermissions")

package com.orange.note.home.ui.activity

import android.Manifest

/**
 * 存储读写权限
 */
val permissions: Array<String> = arrayOf(
    Manifest.permission.READ_EXTERNAL_STORAGE,
    Manifest.permission.WRITE_EXTERNAL_STORAGE
)
