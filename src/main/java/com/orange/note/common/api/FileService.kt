package com.orange.note.common.api

import m.l0
import p.b0.f_2
import p.b0.w
import p.b0.y
import q.g_2

interface FileService {
    /**
     * FileDownloader calls this only with a non-empty url, taken from its builder unchanged.
     */
    @w
    @f_2
    fun downloadFile(@y url: String): g_2<l0>
}
