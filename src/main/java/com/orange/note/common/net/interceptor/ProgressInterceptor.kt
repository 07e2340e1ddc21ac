package com.orange.note.common.net.interceptor

import com.orange.note.common.action.FileDownloader
import com.orange.note.common.net.body.ProgressResponseBody
import m.c0
import m.k0

/**
 * 网络请求拦截器
 */
class ProgressInterceptor(val listener: FileDownloader.DownloadListener?): c0 {
    override fun intercept(chain: c0.a_2): k0 {
        val originalResponse = chain.proceed(chain.request())
        // Swaps in a progress-reporting body. A response with no body throws here.
        return originalResponse.E()
            .b(ProgressResponseBody(originalResponse.e()!!, listener))
            .c()
    }
}
