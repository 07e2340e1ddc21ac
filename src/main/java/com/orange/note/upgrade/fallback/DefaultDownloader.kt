/*
 * A Downloader whose start and reset calls do nothing, so it never downloads or reports progress.
 */
package com.orange.note.upgrade.fallback

import com.orange.note.upgrade.listener.ProgressCallback
import com.orange.note.upgrade.strategy.Downloader

class DefaultDownloader : Downloader {
    override fun startDownload(url: String, downloadListener: ProgressCallback?) {
        //do nothing
    }

    override fun reset() {
        //do nothing
    }
}
