/*
 * Reads the fromWeb query parameter of the current request. An absent parameter gives false;
 * otherwise only a case-insensitive "true" gives true.
 */
package com.orange.note.common.net.interceptor

import okhttp3.Interceptor

/**
 * 请求是否来自web的统一校验
 */
object FromWebChecker {
    const val HEADER_FROM_WEB = "fromWeb"


    fun  isFromWeb(chain: Interceptor.Chain): Boolean {
        if (chain.request().url().queryParameter(HEADER_FROM_WEB) == null) {
            return false
        }
        return chain.request().url().queryParameter(HEADER_FROM_WEB).toBoolean()
    }
}
