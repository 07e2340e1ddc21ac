/*
 * Hashes text with MD5 and returns it as a lowercase hex string.
 */
package com.orange.note.common.util

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Md5Util {
    fun md5(text: String): String? {
        //加密后的字符串
        return try {
            val messageDigest = MessageDigest.getInstance("MD5")
            // Kotlin's toByteArray encodes the text as UTF-8.
            val byteArray = messageDigest.digest(text.toByteArray())
            val md5StrBuff = StringBuffer()
            for (b in byteArray) {
                // A single hex digit gets a leading zero, so 0x0a becomes "0a" and the whole
                // result is always 32 characters.
                if (Integer.toHexString(0xFF and b.toInt()).length == 1)
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF and b.toInt()))
                else
                    md5StrBuff.append(Integer.toHexString(0xFF and b.toInt()))
            }
            md5StrBuff.toString()
        } catch (e: NoSuchAlgorithmException) {
            // null is returned only when the MD5 algorithm is unavailable.
            null
        }
    }
}
