/*
 * Downloads one URL to a local file through a streaming Retrofit call and reports the result to a
 * listener. A DownloadBuilder collects the URL, save path and listener, build() hands it to the
 * private constructor, and start() reads the values back. The body is written to disk in map, and
 * onComplete then receives the File, or null when the request or the write fails.
 */
package com.orange.note.common.action

import android.text.TextUtils
import com.orange.note.common.network.RetrofitClient
import com.orange.note.common.api.FileService
import com.orange.note.common.util.FileUtils
import com.orange.note.common.util.SchedulerTransformers
import okhttp3.ResponseBody
import rx.Subscriber
import java.io.File
import java.io.FileOutputStream

class FileDownloader private constructor(
    private val builder: DownloadBuilder
) {

    /**
     * Does nothing when the URL is null or empty, so the listener is not called in that case. A
     * missing save path is stored on the builder itself before the request, so a later start()
     * reuses it.
     */
    fun start() {
        if (TextUtils.isEmpty(builder.getUrl())) return

        if (TextUtils.isEmpty(builder.getSavePath())) {
            builder.setSavePath(resolveSavePath())
        }

        RetrofitClient
            .createRetrofit(builder.getListener())
            .create(FileService::class.java)
            .downloadFile(builder.getUrl()!!)
            .map { body -> writeToFile(body, builder.getSavePath()!!) }
            .compose(SchedulerTransformers.ioToMainTransformer())
            .subscribe(object : Subscriber<File?>() {
                override fun onNext(file: File?) {
                    builder.getListener()?.onComplete(file)
                }

                // Request and stream errors end here as onComplete(null), the same value onNext
                // passes when writeToFile fails.
                override fun onError(e: Throwable?) {
                    builder.getListener()?.onComplete(null)
                }

                override fun onCompleted() {
                }
            })
    }

    /**
     * Derives a file name from the URL (from an empty string when the URL is null), passes it to
     * recreateFile and uses the path of the File it returns.
     */
    private fun resolveSavePath(): String {
        return FileUtils.recreateFile(FileUtils.getFileNameFromUrl(builder.getUrl() ?: "")).absolutePath
    }

    /**
     * Copies the body in 4096-byte chunks until read returns -1, and use closes both streams. Any
     * exception is printed and becomes a null result rather than an error in the stream.
     */
    private fun writeToFile(body: ResponseBody, savePath: String): File? {
        try {
            val destFile = File(savePath)
            body.use {
                val inputStream = body.byteStream()
                FileOutputStream(destFile).use { outputStream ->
                    val buffer = ByteArray(4096)
                    var len: Int
                    while (inputStream.read(buffer).also { len = it } != -1) {
                        outputStream.write(buffer, 0, len)
                    }
                    outputStream.flush()
                }
            }
            return destFile
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    class DownloadBuilder {
        private var url: String? = null
        private var savePath: String? = null
        private var listener: DownloadListener? = null

        fun getUrl(): String? = url
        fun getSavePath(): String? = savePath
        fun getListener(): DownloadListener? = listener

        fun setUrl(url: String?) {
            this.url = url
        }

        fun setSavePath(savePath: String?) {
            this.savePath = savePath
        }

        fun setListener(listener: DownloadListener?) {
            this.listener = listener
        }

        fun withUrl(url: String): DownloadBuilder {
            this.url = url
            return this
        }

        fun withSavePath(savePath: String): DownloadBuilder {
            this.savePath = savePath
            return this
        }

        fun withListener(listener: DownloadListener): DownloadBuilder {
            this.listener = listener
            return this
        }

        fun build(): FileDownloader = FileDownloader(this)
    }

    interface DownloadListener {
        fun onProgress(progress: Int, bytesRead: Long, contentLength: Long)
        fun onComplete(file: File?)
    }
}
