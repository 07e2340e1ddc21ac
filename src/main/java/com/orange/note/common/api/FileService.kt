/*
 * Retrofit GET to a full URL, streamed rather than buffered so the body can be written to disk
 * piece by piece.
 */
package com.orange.note.common.api

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url
import rx.Observable

interface FileService {
    @Streaming
    @GET
    fun downloadFile(@Url url: String): Observable<ResponseBody>
}
