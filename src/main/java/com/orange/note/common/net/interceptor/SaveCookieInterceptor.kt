/*
 * Stores the Set-Cookie header of each POST response under LOGIN_TOKEN in AppSettings, where
 * SignInterceptor reads it back for its signing string. Other methods, and responses without the
 * header, leave the stored value untouched.
 */
package com.orange.note.common.net.interceptor

import com.orange.note.common.AppSettings
import okhttp3.Interceptor
import okhttp3.Response

private const val METHOD_POST = "POST"

/**
 * 保存cookie的拦截器
 */
class SaveCookieInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val method = originalRequest.method()
        val originalResponse = chain.proceed(originalRequest)
        if (METHOD_POST == method) {
            val cookie = originalResponse.header("Set-Cookie")

            if (cookie != null) {
                AppSettings.putString("LOGIN_TOKEN", cookie)
            }
        }
        return originalResponse
    }

}
