/*
 * Retrofit declarations for image recognition. One is a form POST that sends an image URL for oral
 * arithmetic checking. The other is a multipart upload of an image with extra parts for automatic
 * region selection. Both go to the shared JSON endpoint.
 */
package com.orange.note.camera.api

import com.orange.note.camera.http.model.AutoRectModel
import com.orange.note.camera.http.model.MathOralModel
import com.orange.note.net.response.NetResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody

import rx.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

interface ImageRecognitionApi {

    /**
     * 请求口算批改数据
     */
    @POST("/api/getJsonResult.do")
    @FormUrlEncoded
    fun getMathOral(
        @Field("imgUrl") imgUrl: String?,
        @Field("service") service: String
    ): Observable<NetResponse<MathOralModel>>


    /**
     * 自动框选
     */
    @POST("/api/getJsonResult.do")
    @Multipart
    fun uploadAutoRect(
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part file: MultipartBody.Part,
    ): Observable<NetResponse<AutoRectModel>>
}
