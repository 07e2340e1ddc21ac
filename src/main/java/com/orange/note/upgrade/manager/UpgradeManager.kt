/*
 * Runs the upgrade flow through a single, lazily created instance. startDownload checks the URL
 * and registers a progress adapter with ProgressDispatcher. It then starts and binds
 * DownloadService, whose binder begins the download once the connection arrives. install passes
 * the file and UpgradeHelper.apkMd5 to an ApkVerifier and turns a false result into an
 * IOException. The adapter turns raw byte counts into fractions rounded to whole percent and posts
 * them through UpgradeHelper.handler.
 */
package com.orange.note.upgrade.manager

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import com.orange.note.upgrade.UpgradeHelper
import com.orange.note.upgrade.download.ProgressDispatcher
import com.orange.note.upgrade.listener.ProgressCallback
import com.orange.note.upgrade.listener.ProgressListener
import com.orange.note.upgrade.installer.ApkInstaller
import com.orange.note.upgrade.fallback.ApkVerifier
import com.orange.note.upgrade.service.DownloadService
import com.orange.note.upgrade.util.DownloadUrlUtils
import java.io.File
import java.io.IOException

class UpgradeManager private constructor() : Upgrader{

    private var serviceConnection: ServiceConnection? = null
    private var downloadService: DownloadService.DownloadBinder? = null

    private val verifier: ApkInstaller = ApkVerifier()

    companion object {

        // The instance is built on first access under a lock, so concurrent callers share one
        // instance.
        private val instance: UpgradeManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UpgradeManager() }

        fun getInstance2(): UpgradeManager = instance
    }

    override fun startDownload(context: Context, downloadUrl: String, downloadListener: ProgressCallback?) {
        if (!DownloadUrlUtils.isHttpUrl(downloadUrl)) {
            throw RuntimeException("the url is not start with http/https, fuck it!!!")
        }
        ProgressDispatcher.addListener(ProgressCallbackAdapter(downloadListener))

        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                // The download starts only after binding delivers the binder. The caller's
                // listener is also passed to it directly, alongside the adapter registered
                // earlier.
                downloadService = service as DownloadService.DownloadBinder?
                downloadService?.apply {
                    download(downloadUrl, downloadListener)
                }
            }

            override fun onServiceDisconnected(name: ComponentName?) {

            }
        }
        serviceConnection = connection
        DownloadService.startAndBind(context, connection)
    }

    @Throws(IOException::class)
    override fun install(context: Context, f: File) {
        if (!verifier.install(context, f, UpgradeHelper.apkMd5)) {
            throw IOException("apk verification or installation failed: " + f.path)
        }
    }

    private class ProgressCallbackAdapter constructor(private val listener: ProgressCallback?) : ProgressListener {
        override fun onProgress(read: Long, total: Long, done: Boolean) {
            if (done) {
                UpgradeHelper.handler.post { listener?.onProgress(1.0f, total) }
            } else {
                // For example, read 333 of total 1000 gives 0.333, which rounds to 33 and is
                // reported as 0.33. A zero or negative total reports 0.
                val rawProgress = if (total > 0) read * 1.0f / total else 0f
                val adjustProgress = Math.round(rawProgress * 100.0f)
                UpgradeHelper.handler.post { listener?.onProgress(adjustProgress * 1.0f / 100, total) }
            }
        }
    }
}
