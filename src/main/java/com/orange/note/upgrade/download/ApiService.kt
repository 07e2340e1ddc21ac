/*
 * Declares a Retrofit GET to a URL passed per call; @Streaming streams the response body instead
 * of buffering it, and the call is exposed as an RxJava Observable.
 */
package com.orange.note.upgrade.download

import okhttp3.ResponseBody
import rx.Observable
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ApiService {
    @Streaming
    @GET
    fun download(@Url url:String): Observable<ResponseBody>
}
