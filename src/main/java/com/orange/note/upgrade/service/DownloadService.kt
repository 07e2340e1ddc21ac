package com.orange.note.upgrade.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.Environment
import android.os.IBinder
import com.orange.note.upgrade.UpgradeHelper
import com.orange.note.upgrade.download.ProgressDispatcher
import com.orange.note.upgrade.download.RetrofitClient
import com.orange.note.upgrade.listener.ProgressCallback
import com.orange.note.upgrade.manager.UpgradeManager
import com.orange.note.upgrade.util.DownloadUrlUtils
import com.orange.note.upgrade.util.ImageUtils
import com.orange.note.upgrade.util.ResponseFileSaver
import com.orange.note.upgrade.util.RxSchedulers
import com.orange.note.upgrade.util.UpdateNotifier
import java.io.File
import m.l0
import q.n_2
import q.g_2
import q.a0.b_2
import q.s.p_2

class DownloadService : Service() {


    private lateinit var compositeSubscription: b_2


    override fun onBind(intent: Intent?): IBinder? {
        return DownloadBinder()
    }

    override fun onCreate() {
        super.onCreate()
        compositeSubscription = b_2()
        UpdateNotifier.showStartDownloadNotification(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        if (compositeSubscription.f()) {
            compositeSubscription.l()
        }
    }

    inner class DownloadBinder : Binder() {

        fun installDownloadedFile(t: File) {
            try {
                val inForeGround = ImageUtils.isAppInForeground(this@DownloadService)
                if (inForeGround) {
                    if (UpgradeHelper.autoInstall == true) {
                        UpgradeManager.getInstance2().install(this@DownloadService, t)
                    } else {
                        UpdateNotifier.showDownloadCompleteNotification(this@DownloadService, t)
                    }
                } else {
                    // notify only
                    UpdateNotifier.showDownloadCompleteNotification(this@DownloadService, t)
                }
                this@DownloadService.stopSelf()

            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                this@DownloadService.stopSelf()
            }
        }

        fun download(downloadUrl: String, listener: ProgressCallback?) {
            val subscriber = RetrofitClient()
                    .createDownloadCall(downloadUrl)
                    .g2(FileDownloadMapper(downloadUrl))
                    .r0(RxSchedulers.ioToMainTransformer())
                    .v5(object : n_2<File>() {
                        override fun onStart() {
                            listener?.onStart()
                        }

                        override fun b() {
                            ProgressDispatcher.clearListeners()
                        }

                        override fun onError(e: Throwable?) {
                            ProgressDispatcher.clearListeners()
                            listener?.onError(e!!)
                            this@DownloadService.stopSelf()
                        }

                        override fun onNext(t: File?) {
                            listener?.onComplete(t!!)
                            installDownloadedFile(t!!)
                        }
                    })

            compositeSubscription.a(subscriber)
        }

        private inner class FileDownloadMapper constructor(private val downloadUrl: String) : p_2<l0, g_2<File>> {

            override fun h(l: l0): g_2<File> {
                // 本地文件存储
                if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                    val fileName = DownloadUrlUtils.getFileNameFromUrl(downloadUrl)
                    val targetFile = File(UpgradeHelper.getApkDir(), fileName)
                    if (targetFile.exists()) {
                        targetFile.delete()
                    }
                    if (!targetFile.parentFile.exists()) {
                        targetFile.parentFile.mkdirs()
                    }
                    return try {
                        g_2.Q2(ResponseFileSaver.saveResponseBodyToFile(l, targetFile.absolutePath))
                    } catch (e: Exception) {
                        g_2.Y1(e)
                    }
                } else {
                    return g_2.Y1(Exception("SD卡未挂载"))
                }
            }
        }
    }

    companion object {

        fun startAndBind(context: Context, connection: ServiceConnection) {
            val intent = Intent(context, DownloadService::class.java)
            context.startService(intent)
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        }
    }

}
