/*
 * A Retrofit declaration that sends an image URL, with the service name that selects the
 * operation, to the shared JSON endpoint. It returns an Observable of ImageHandRemoveModel.
 */
package com.orange.note.camera.api

import com.orange.note.camera.http.model.ImageHandRemoveModel
import com.orange.note.net.response.NetResponse

import rx.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ImageHandRemoveApi {

    /**
     * 消除图片手写内容
     */
    @POST("/api/getJsonResult.do")
    @FormUrlEncoded
    fun removeHandwriting(
        @Field("imgUrl") imgUrl: String?,
        @Field("service") service: String
    ): Observable<NetResponse<ImageHandRemoveModel>>
}
