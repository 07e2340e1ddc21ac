package com.orange.note.upgrade.listener

import java.io.File

interface ProgressCallback {
    fun onStart()
    /**
     * Progress
     * @param progress currentProgress
     * @param total total
     */
    fun onProgress(progress:Float, total:Long)
    fun onComplete(file: File)
    fun onError(throwable: Throwable)
}
