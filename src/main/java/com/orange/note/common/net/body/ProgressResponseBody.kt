/*
 * Wraps an OkHttp response body so that every read from its stream reports download progress to a
 * listener. source() builds a buffered stream over ProgressSource once and reuses it.
 * ProgressSource forwards each read to the original body, then reports the running byte count, the
 * total from contentLength and a 0 to 100 percentage.
 */
package com.orange.note.common.net.body

import com.orange.note.common.action.FileDownloader
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Source
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio

/**
 * 自定义请求结果体
 */
class ProgressResponseBody(val responseBody: ResponseBody, val listener: FileDownloader.DownloadListener?) : ResponseBody() {
    private var bufferedSource: BufferedSource? = null

    override fun contentLength(): Long {
        return this.responseBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return this.responseBody.contentType()
    }

    override fun source(): BufferedSource {
        // Built lazily and kept, so repeated source() calls share one stream and one running byte
        // count.
        if (this.bufferedSource == null) {
            this.bufferedSource = Okio.buffer(
                source(
                    responseBody.source()
                )
            )
        }
        return this.bufferedSource!!
    }

    /**
     * 自定义 Source，核心代码是 read() 方法
     */
    private fun source(delegate: Source): Source {
        return ProgressSource(
            delegate,
            this
        )
    }

    class ProgressSource(delegate: Source, private val owner: ProgressResponseBody) : ForwardingSource(delegate) {
        var bytesRead: Long = 0
        override fun read(sink: Buffer, byteCount: Long): Long {
            val read = super.read(sink, byteCount)
            // A read of -1 marks end of stream and adds nothing, but the listener is still called
            // with the final count.
            bytesRead += if (read != -1L) read else 0
            val total = owner.responseBody.contentLength()
            // An unknown or zero length reports 0; otherwise, e.g., 512 of 2048 bytes gives 25.
            val progress = if (total > 0) bytesRead * 1f / total * 100f else 0f
            owner.listener?.onProgress(progress.toInt(), bytesRead, total)
            return read
        }
    }
}
