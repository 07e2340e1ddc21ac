/*
 * Replaces each response body with a ProgressResponseBody, so reading the body reports download
 * progress to the listener given at construction.
 */
package com.orange.note.common.net.interceptor

import com.orange.note.common.action.FileDownloader
import com.orange.note.common.net.body.ProgressResponseBody
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 网络请求拦截器
 */
class ProgressInterceptor(val listener: FileDownloader.DownloadListener?): Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())
        return originalResponse.newBuilder()
            .body(ProgressResponseBody(originalResponse.body()!!, listener))
            .build()
    }
}
