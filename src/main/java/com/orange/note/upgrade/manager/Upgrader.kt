/*
 * Declares the two steps of an upgrade: start a download from a URL, then install the resulting
 * file, which may throw IOException.
 */
package com.orange.note.upgrade.manager

import android.content.Context
import com.orange.note.upgrade.listener.ProgressCallback
import java.io.File
import java.io.IOException

interface Upgrader {
    fun startDownload(context: Context, downloadUrl: String, downloadListener: ProgressCallback?)
    @Throws(IOException::class)
    fun install(context: Context, f: File)
}
