package com.orange.note.common.net.interceptor

import com.orange.note.common.AppSettings
import m.c0
import m.k0

private const val METHOD_POST = "POST"

/**
 * 保存cookie的拦截器
 */
class SaveCookieInterceptor : c0 {
    override fun intercept(chain: c0.a_2): k0 {
        val originalRequest = chain.request()
        val method = originalRequest.g()
        val originalResponse = chain.proceed(originalRequest)
        // Only POST responses update the stored token, which SignInterceptor later includes. A
        // response without Set-Cookie keeps the previous token.
        if (METHOD_POST == method) {
            val cookie = originalResponse.s("Set-Cookie")

            if (cookie != null) {
                AppSettings.putString("LOGIN_TOKEN", cookie)
            }
        }
        return originalResponse
    }

}
