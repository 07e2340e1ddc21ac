package com.orange.note.upgrade.util

import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ResponseFileSaver {
    /** Streams the body into path and returns the file; the body is closed either way. */
    @JvmStatic
    @Throws(IOException::class)
    fun saveResponseBodyToFile(body: ResponseBody, path: String): File {
        val file = File(path)
        body.use { b ->
            b.byteStream().use { input ->
                FileOutputStream(file).use { output -> input.copyTo(output) }
            }
        }
        return file
    }
}
