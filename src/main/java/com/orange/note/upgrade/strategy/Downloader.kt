/*
 * Starts a URL download that reports to a callback; reset clears it.
 */
package com.orange.note.upgrade.strategy

import com.orange.note.upgrade.listener.ProgressCallback

interface Downloader {
    fun startDownload(url: String, downloadListener: ProgressCallback?)
    fun reset()
}
