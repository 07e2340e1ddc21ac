package com.orange.note.common.network

import com.orange.note.common.action.FileDownloader
import com.orange.note.common.net.interceptor.ProgressInterceptor
import m.f0
import p.a0.a.a_2
import p.u
import p.z.a.i_2

object RetrofitClient {
    /**
     * Each call builds a new client whose ProgressInterceptor reports to the given listener, which
     * may be null.
     */
    fun createRetrofit(listener: FileDownloader.DownloadListener?): u {
        val client = f0.b_2()
            .a(ProgressInterceptor(listener))
            .d()
        return u.b_2()
            .c("https://www.service.example")
            .j(client)
            .b(a_2.a())
            .a(i_2.d())
            .f()
    }
}
