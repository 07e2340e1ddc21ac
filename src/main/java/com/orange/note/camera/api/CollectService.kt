/*
 * Declares the Retrofit endpoints for collecting student problems: a multipart image upload that
 * returns a string, a JSON submit, and a pre-submit that returns a list of integers. Every call
 * returns an RxJava 1 Observable of NetResponse.
 */
package com.orange.note.camera.api

import com.orange.note.net.response.NetResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import rx.Observable

interface CollectService {

    /**
     * The caller must supply a ready multipart part; ImageUploadRepository builds it under the
     * form name "file".
     */
    @Multipart
    @POST("/teacher-app/api/problem/student/collect/upload/image")
    fun uploadImage(@Part file: MultipartBody.Part): Observable<NetResponse<String>>

    @POST("/teacher-app/api/problem/student/collect/submit")
    fun submit(@Body request: RequestBody): Observable<NetResponse<Any>>

    @POST("/teacher-app/api/problem/student/collect/pre/submit")
    fun preSubmit(@Body request: RequestBody): Observable<NetResponse<List<Int>>>
}
