package com.orange.note.upgrade.util

object DownloadUrlUtils {
    @JvmStatic
    fun isHttpUrl(url: String?): Boolean =
        url != null && (url.startsWith("http://", true) || url.startsWith("https://", true))

    /** The last path segment, without the query; "update.apk" when the path has none. */
    @JvmStatic
    fun getFileNameFromUrl(url: String): String {
        val path = url.substringBefore('?').substringBefore('#')
        val name = path.substringAfterLast('/')
        return if (name.isEmpty() || path.endsWith("://$name")) "update.apk" else name
    }
}
