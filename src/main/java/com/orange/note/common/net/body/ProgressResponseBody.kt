package com.orange.note.common.net.body

import com.orange.note.common.action.FileDownloader
import m.d0
import m.l0
import n.a0
import n.c_2
import n.e_2
import n.i_2
import n.p_2

/**
 * 自定义请求结果体
 */
class ProgressResponseBody(val responseBody: l0, val listener: FileDownloader.DownloadListener?) : l0() {
    private var bufferedSource: e_2? = null

    override fun contentLength(): Long {
        return this.responseBody.contentLength()
    }

    override fun contentType(): d0? {
        return this.responseBody.contentType()
    }

    override fun source(): e_2 {
        // The wrapped source is created once and reused, so bytes are counted only once across
        // repeated source() calls.
        if (this.bufferedSource == null) {
            this.bufferedSource = p_2.d(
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
    private fun source(a1: a0): a0 {
        return ProgressSource(
            a1,
            this
        )
    }

    class ProgressSource(delegate: a0, private val owner: ProgressResponseBody) : i_2(delegate) {
        var bytesRead: Long = 0
        override fun read(sink: c_2, byteCount: Long): Long {
            val read = super.read(sink, byteCount)
            // End of stream (-1) adds nothing, but it still fires one more progress callback.
            bytesRead += if (read != -1L) read else 0
            // Percent of the declared length. For example, 512 of 2048 bytes gives 25.
            val progress = bytesRead * 1f / owner.responseBody.contentLength() * 100f
            owner.listener?.onProgress(progress.toInt(), bytesRead, owner.responseBody.contentLength())
            return read
        }
    }
}
