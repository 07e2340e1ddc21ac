/*
 * Zips the app's log files and uploads the archive on a repeating timer, gated by login and server
 * settings. A HandlerThread handles WHAT_UPLOAD messages: each one checks isUploadEnabled, starts
 * prepareLogUpload with a LogUploadSubscriber, and queues the next message six minutes later. One
 * scheduleUpload call therefore starts an endless loop, and each further call adds another. The
 * pipeline deletes old zips, zips the current logs and uploads, and the subscriber then deletes
 * the file it receives.
 */
package com.orange.note.common.action

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import com.orange.note.common.AppSettings
import com.orange.note.common.repository.FileUploader
import com.orange.note.common.util.FileUtils
import com.orange.note.common.util.ZipUtils
import rx.Observable
import rx.Subscriber
import rx.schedulers.Schedulers
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LogUploader {

    private val uploadThread = HandlerThread("log-upload").apply { start() }
    private val uploadHandler: Handler = object : Handler(uploadThread.looper) {
        override fun handleMessage(msg: Message) {
            if (msg.what == WHAT_UPLOAD) {
                // Only errors thrown while building and subscribing the chain are caught here,
                // because failures inside the Rx steps go to LogUploadSubscriber.onError. The next
                // run is queued right after subscribing, so runs start six minutes apart however
                // long an upload takes.
                try {
                    if (isUploadEnabled()) {
                        uploadLogs()
                    }
                } catch (e: Throwable) {
                    // 静默处理错误
                }
                // 循环调度：6分钟后再次上传
                scheduleUpload(6 * 60 * 1000L)
            }
        }
    }

    private const val WHAT_UPLOAD = 1

    /**
     * Deletes each file in the log directory whose name contains ".zip" and passes the path on. A
     * missing directory or an empty listing ends the chain with an error.
     */
    private fun cleanZipFiles(logDirPath: String): Observable<String> {
        val logDir = File(logDirPath)
        if (!logDir.exists() || !logDir.isDirectory) {
            return Observable.error(Exception("日志目录不存在"))
        }

        val files = logDir.listFiles()
        if (!files.isNullOrEmpty()) {
            files.forEach {
                if (it.isFile && it.name.contains(".zip")) it.delete()
            }
            return Observable.just(logDirPath)
        } else {
            return Observable.error(Exception("没有日志文件，无法上报"))
        }
    }

    /**
     * The archive is named from the current time in the form yyyy-MM-dd-HH-mm-ss.zip and written
     * inside the log directory, with ".log" given to zipWithFilter as the filter. A false result
     * becomes an error.
     */
    private fun zipLogs(logDirPath: String): Observable<File> {
        val zipName = SimpleDateFormat(
            "yyyy-MM-dd-HH-mm-ss",
            Locale.US
        ).format(Date()) + ".zip"
        val zipFile = File(logDirPath, zipName)
        return if (ZipUtils.zipWithFilter(
                logDirPath,
                zipFile.absolutePath,
                ".log"
            )
        ) {
            Observable.just(zipFile)
        } else {
            Observable.error(Exception("压缩log文件失败"))
        }
    }


    private fun uploadFile(file: File) = FileUploader().upload(file)

    fun prepareLogUpload(): Observable<File> {
        // observeOn moves the cleanup, zip and upload steps onto the IO scheduler.
        return Observable.just(FileUtils.getLogDirPath())
            .observeOn(Schedulers.io())
            .flatMap { cleanZipFiles(it) }
            .flatMap { zipLogs(it) }
            .flatMap { uploadFile(it) }
    }

    class LogUploadSubscriber : Subscriber<File>() {
        override fun onNext(file: File?) {
            // 上传完成后删除临时压缩文件
            file?.delete()
        }

        override fun onError(e: Throwable?) {
            e?.printStackTrace()
            unsubscribe()
        }

        override fun onCompleted() {
            unsubscribe()
        }
    }

    /**
     * 判断是否允许进行日志上报
     */
    fun isUploadEnabled(): Boolean {
        // 登录后才上报
        if (!AppSettings.getBoolean("IS_LOGIN")) {
            return false
        }
        // 开关开启，则所有用户上报
        if (AppSettings.getBoolean("app.log.file.upload.open")) {
            return true
        }
        // 白名单上报
        val whitelist = AppSettings.getString("app.log.file.upload.user.whitelist")
        if (!TextUtils.isEmpty(whitelist)) {
            val whitelistArray = whitelist.split(",")
            val teacherId = AppSettings.getString("teacher_id")
            return whitelistArray.contains(teacherId)
        }
        return false
    }

    /**
     * 调度日志上传任务
     */
    fun scheduleUpload(delayMillis: Long) {
        val message = Message.obtain()
        message.what = WHAT_UPLOAD
        uploadHandler.sendMessageDelayed(message, delayMillis)
    }

    /**
     * 执行日志压缩与上报流程
     */
    fun uploadLogs() {
        prepareLogUpload().subscribe(LogUploadSubscriber())
    }
}
