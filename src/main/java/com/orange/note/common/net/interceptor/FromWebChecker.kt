package com.orange.note.common.net.interceptor

import m.c0

/**
 * 请求是否来自web的统一校验
 */
object FromWebChecker {
    const val HEADER_FROM_WEB = "fromWeb"


    fun  isFromWeb(chain: c0.a_2): Boolean {
        // An absent value means false. Otherwise only "true", ignoring case, gives true.
        if (chain.request().k().G(HEADER_FROM_WEB) == null) {
            return false
        }
        return chain.request().k().G(HEADER_FROM_WEB).toBoolean()
    }
}
