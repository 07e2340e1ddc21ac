/*
 * Downloads an APK inside an Android service and decides what happens to the file afterwards. A
 * client starts and binds the service through startAndBind, then calls download on the returned
 * binder. The Rx chain fetches the response body, FileDownloadMapper writes it under
 * UpgradeHelper.apkDir, and the result reaches the subscriber. On success the file is either
 * installed or announced with a notification. On failure the listener is told. In both cases the
 * service stops itself. Subscriptions are collected and unsubscribed when the service is
 * destroyed.
 */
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
import okhttp3.ResponseBody
import rx.Subscriber
import rx.Observable
import rx.subscriptions.CompositeSubscription
import rx.functions.Func1

class DownloadService : Service() {


    /**
     * This is set in onCreate, which Android runs before any bind, so download always finds it
     * initialised.
     */
    private lateinit var compositeSubscription: CompositeSubscription


    override fun onBind(intent: Intent?): IBinder? {
        // Each bind returns a new binder, but all binders add to this service's shared
        // subscriptions.
        return DownloadBinder()
    }

    override fun onCreate() {
        super.onCreate()
        compositeSubscription = CompositeSubscription()
        UpdateNotifier.showStartDownloadNotification(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        if (compositeSubscription.hasSubscriptions()) {
            compositeSubscription.unsubscribe()
        }
    }

    inner class DownloadBinder : Binder() {

        fun installDownloadedFile(file: File) {
            try {
                val inForeGround = ImageUtils.isAppInForeground(this@DownloadService)
                if (inForeGround) {
                    // The value is compared with true, so any other value falls through to the
                    // download-complete notification.
                    if (UpgradeHelper.autoInstall == true) {
                        UpgradeManager.getInstance2().install(this@DownloadService, file)
                    } else {
                        UpdateNotifier.showDownloadCompleteNotification(this@DownloadService, file)
                    }
                } else {
                    // notify only
                    UpdateNotifier.showDownloadCompleteNotification(this@DownloadService, file)
                }
                this@DownloadService.stopSelf()

            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // stopSelf runs in finally, so the service stops even when install throws; the
                // exception is only printed.
                this@DownloadService.stopSelf()
            }
        }

        fun download(downloadUrl: String, listener: ProgressCallback?) {
            val subscriber = RetrofitClient()
                    .createDownloadCall(downloadUrl)
                    .flatMap(FileDownloadMapper(downloadUrl))
                    .compose(RxSchedulers.ioToMainTransformer())
                    .subscribe(object : Subscriber<File>() {
                        override fun onStart() {
                            listener?.onStart()
                        }

                        override fun onCompleted() {
                            // Listeners are cleared on both completion and error, so adapters
                            // registered for this download are not reused by a later one.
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

            compositeSubscription.add(subscriber)
        }

        private inner class FileDownloadMapper constructor(private val downloadUrl: String) : Func1<ResponseBody, Observable<File>> {

            override fun call(body: ResponseBody): Observable<File> {
                // 本地文件存储
                if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                    val fileName = DownloadUrlUtils.getFileNameFromUrl(downloadUrl)
                    val targetFile = File(UpgradeHelper.apkDir, fileName)
                    // Any existing file with the same name is removed first, so the body is
                    // written to a fresh file.
                    if (targetFile.exists()) {
                        targetFile.delete()
                    }
                    if (!targetFile.parentFile.exists()) {
                        targetFile.parentFile.mkdirs()
                    }
                    return try {
                        // The save runs inside call, so its exceptions become an error Observable
                        // that reaches onError instead of escaping flatMap.
                        Observable.just(ResponseFileSaver.saveResponseBodyToFile(body, targetFile.absolutePath))
                    } catch (e: Exception) {
                        Observable.error(e)
                    }
                } else {
                    // Without mounted external storage, nothing is saved and the chain fails
                    // through onError.
                    return Observable.error(Exception("SD卡未挂载"))
                }
            }
        }
    }

    companion object {

        fun startAndBind(context: Context, connection: ServiceConnection) {
            val intent = Intent(context, DownloadService::class.java)
            // The service is started as well as bound, so it keeps running after the client
            // unbinds until it calls stopSelf.
            context.startService(intent)
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        }
    }

}
