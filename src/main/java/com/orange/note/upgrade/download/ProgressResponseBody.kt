/*
 * source() wraps the body's source once in a counting ForwardingSource and buffers it. Each read
 * adds the bytes read to a running total and passes the dispatcher that total, the body's
 * contentLength, and whether the end was reached.
 */
package com.orange.note.upgrade.download

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source

/**
 * Wraps a download body and reports the bytes read so far to the dispatcher as the body is read.
 */
class ProgressResponseBody(private val body: ResponseBody, private val dispatcher: ProgressDispatcher) : ResponseBody() {
    private var source: BufferedSource? = null

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun source(): BufferedSource {
        // The wrapper is created on first use and cached, so repeated source() calls share one
        // counter.
        if (source == null) {
            source = Okio.buffer(counting(body.source()))
        }
        return source!!
    }

    private fun counting(delegate: Source): Source = object : ForwardingSource(delegate) {
        var total = 0L
        override fun read(sink: Buffer, byteCount: Long): Long {
            val read = super.read(sink, byteCount)
            // The end-of-stream read (-1) adds nothing, and the call after it reports done as
            // true. contentLength is -1 when the length is unknown.
            total += if (read != -1L) read else 0
            dispatcher.dispatchProgress(total, body.contentLength(), read == -1L)
            return read
        }
    }
}
