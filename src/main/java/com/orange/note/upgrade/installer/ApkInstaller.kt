/*
 * Contract for installing a downloaded APK, given an optional MD5, returning a success flag, and
 * for cancelling the installation.
 */
package com.orange.note.upgrade.installer

import android.content.Context
import java.io.File
import java.io.IOException

interface ApkInstaller {
    @Throws(IOException::class)
    fun install(context: Context, apkFile: File, md5: String?): Boolean
    fun cancel()
}
