/*
 * Serves web page resources from a local file copy. isImageUrl accepts http or https URLs whose
 * extension, as MimeUtils extracts it, is jpg or png. loadLocalResource turns the file that
 * GlideUtils returns for a URL into a WebResourceResponse with permissive CORS headers. A null
 * result means no local file was available.
 */
package com.orange.note.common.net.interceptor

import android.net.Uri
import android.os.Build
import android.webkit.WebResourceResponse
import com.orange.note.common.BaseApp
import com.orange.note.common.util.GlideUtils
import com.orange.note.common.util.MimeUtils
import java.io.FileInputStream

object WebResourceLoader {

    private val IMAGE_EXTENSIONS = mutableSetOf<String>()
    init {
        IMAGE_EXTENSIONS.add("jpg")
        IMAGE_EXTENSIONS.add("png")
    }


    /**
     * 根据url加载文件资源
     */
    fun loadLocalResource(url: String): WebResourceResponse? {
        val file = GlideUtils.downloadFile(BaseApp.getInstance(), url) ?: return null
        val mimeType = MimeUtils.getMimeTypeFromUrl(url) ?: ""
        val response = WebResourceResponse(mimeType, "", FileInputStream(file))
        // setStatusCodeAndReasonPhrase exists only from API 21, so older devices get the response
        // without an explicit status.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            response.setStatusCodeAndReasonPhrase(
                200,
                "OK"
            )
        }
        // Wildcard CORS headers let page scripts read the resource across origins, with
        // credentials declined.
        response.responseHeaders = mapOf(
            "Access-Control-Allow-Origin" to "*",
            "Access-Control-Allow-Headers" to  "*",
            "Access-Control-Allow-Methods" to "GET,HEAD,OPTIONS",
            "Access-Control-Allow-Credentials" to "false"
        )

        return response
    }

    fun isImageUrl(url: String): Boolean {
        try {
            val uri = Uri.parse(url)
            // A URL with no scheme fails both checks and also returns false.
            if (!uri.scheme.equals("http", true) && !uri.scheme.equals("https", true)) {
                return false
            }

            val extension = MimeUtils.extractExtension(url)
            return IMAGE_EXTENSIONS.contains(extension)
        } catch (e: Exception) {
            return false
        }
    }
}
