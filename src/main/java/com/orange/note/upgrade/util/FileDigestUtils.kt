package com.orange.note.upgrade.util

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

object FileDigestUtils {
    /** Lower-case hex md5 of the file, or null when it can't be read. */
    @JvmStatic
    fun getFileMd5(file: File?): String? {
        if (file == null || !file.isFile) return null
        return try {
            val digest = MessageDigest.getInstance("MD5")
            FileInputStream(file).use { input ->
                val buffer = ByteArray(8192)
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    digest.update(buffer, 0, n)
                }
            }
            digest.digest().joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            null
        }
    }

    /** True only when md5 is given and equals the file's md5 (case ignored). */
    @JvmStatic
    fun verifyMd5(md5: String?, file: File?): Boolean {
        if (md5.isNullOrEmpty()) return false
        return md5.equals(getFileMd5(file), ignoreCase = true)
    }
}
