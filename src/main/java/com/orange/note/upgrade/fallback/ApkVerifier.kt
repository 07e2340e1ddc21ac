/*
 * Installs a downloaded APK only if its MD5 check passes; there is nothing to cancel.
 */
package com.orange.note.upgrade.fallback

import android.content.Context
import com.orange.note.upgrade.installer.ApkInstaller
import com.orange.note.upgrade.util.ApkUtils
import com.orange.note.upgrade.util.FileDigestUtils
import java.io.File
import java.io.IOException

class ApkVerifier : ApkInstaller {
    @Throws(IOException::class)
    override fun install(context: Context, apkFile: File, md5: String?): Boolean {
        // This short-circuits: when verifyMd5 returns false, installApk is never called and
        // install returns false.
        return FileDigestUtils.verifyMd5(md5, apkFile) && ApkUtils.installApk(context, apkFile)
    }

    override fun cancel() {
        //do nothing
    }
}
