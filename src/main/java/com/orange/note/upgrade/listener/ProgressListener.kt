package com.orange.note.upgrade.listener

/**
 * Raw byte progress of the body being read, as ProgressDispatcher reports it.
 */
interface ProgressListener {
    fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean)
}
