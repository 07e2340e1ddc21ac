/*
 * Declares the teacher-app config endpoints for Retrofit. queryConfig posts configVersion as a
 * form field and returns an Rx Observable, while the other three are suspend POST calls whose
 * wrapped responses may be null.
 */
package com.orange.note.common.api

import com.alibaba.fastjson.JSONObject
import com.orange.note.net.response.NetResponse
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import rx.Observable

interface ConfigService {

    @POST("/teacher-app/api/app/config/query")
    @FormUrlEncoded
    fun queryConfig(
        @Field("configVersion") oldVersion: String?
    ): Observable<NetResponse<Any>>

    @POST("/teacher-app/api/bmatrix/box/coordinate/list/v2")
    suspend fun getCoordinateList(@Body body: RequestBody): NetResponse<List<JSONObject>>?

    @POST("/teacher-app/api/ali/cloud/recognition/token")
    suspend fun getRecognitionToken(): NetResponse<JSONObject>?

    @POST("/teacher-app/api/bmatrix/getConfig")
    suspend fun getConfig(): NetResponse<JSONObject>?
}
