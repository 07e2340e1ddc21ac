/*
 * Declares the points info fetch as a suspend call with no fields and the record list as an RxJava
 * 1 Observable, so callers need a coroutine for one and a subscription for the other.
 */
package com.orange.note.home.api

import com.alibaba.fastjson.JSONObject
import com.orange.note.home.http.model.IntegralListModel
import com.orange.note.net.response.NetResponse
import rx.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface PointsApi {

    /**
     * 获取积分信息
     */
    @POST("/teacher-app/api/points/info/query")
    suspend fun fetchPointsInfo(): NetResponse<JSONObject>

    /**
     * 积分明细
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/points/record/list")
    fun queryPointRecords(@FieldMap map: Map<String, String>): Observable<NetResponse<IntegralListModel>>
}
