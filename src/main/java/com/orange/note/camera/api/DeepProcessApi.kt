/*
 * Retrofit declarations for the deep-processing feature. One form POST goes to the shared JSON
 * endpoint keyed by a question id and service. Two multipart uploads send a single image, one of
 * them with extra named parts. A streamed GET downloads from any URL. The three POSTs return
 * RxJava 1 Observables, and the download returns a plain Call that the caller runs itself.
 */
package com.orange.note.camera.api

import com.orange.note.camera.http.model.DeepProcessModel
import com.orange.note.camera.http.model.SingleDeepProcessModel
import com.orange.note.net.response.NetResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import rx.Observable

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface DeepProcessApi {

    /**
     * 深加工
     */
    @FormUrlEncoded
    @POST("/api/getJsonResult.do")
    fun getDeepProcess(
        @Field("paperBabyItemId") questionId: Int?,
        @Field("service") service: String
    ): Observable<NetResponse<DeepProcessModel>>

    /**
     * 单个图片深加工
     */
    @Multipart
    @POST("/teacher-app/api/problem/single/image/deepprocess")
    fun uploadSingleDeepProcess(
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part file: MultipartBody.Part,
    ): Observable<NetResponse<SingleDeepProcessModel>>

    /**
     * 上传文件
     */
    @Multipart
    @POST("/teacher-app/api/problem/student/collect/upload/file")
    fun uploadFile(
        @Part file: MultipartBody.Part
    ): Observable<NetResponse<DeepProcessModel>>


    @Streaming
    @GET
    fun downloadFile(@Url fileUrl: String?): Call<ResponseBody>
}
