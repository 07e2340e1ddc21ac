/*
 * Builds the intent that hands a downloaded APK to the system installer and starts it. The
 * authority must match the provider declared in the manifest for getUriForFile to succeed.
 */
package com.orange.note.upgrade.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

object ApkUtils {
    /** FileProvider authority declared in the manifest with xml/upgrade_file_paths. */
    @JvmStatic
    fun authority(context: Context) = context.packageName + ".upgrade.fileProvider"

    @JvmStatic
    fun installIntent(context: Context, file: File): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        // NEW_TASK lets the intent start from a non-Activity context, such as the application
        // context the download uses.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            FileProvider.getUriForFile(context, authority(context), file)
        } else {
            Uri.fromFile(file)
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        return intent
    }

    /** Opens the system installer for the file; false when it is missing or nothing can install it. */
    @JvmStatic
    fun installApk(context: Context, file: File): Boolean {
        // A missing file returns false before anything is launched.
        if (!file.isFile) return false
        return try {
            context.startActivity(installIntent(context, file))
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
