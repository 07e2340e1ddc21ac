/*
 * Declares the report list calls: a suspend fetch of list control data as a JSONObject, and a list
 * fetch returned as an RxJava 1 Observable of ProblemReportListModel.
 */
package com.orange.note.home.api

import com.alibaba.fastjson.JSONObject
import com.orange.note.home.http.model.ProblemReportListModel
import com.orange.note.net.response.NetResponse
import rx.Observable
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * In queryReportList, pageNo and pageSize are added after the map's entries, so a map that also
 * holds those keys sends them twice.
 */
interface ProblemReportApi {

    /**
     * 获取报表列表视图的控件数据
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/problem/report/list/condition")
    suspend fun queryReportListCondition(@FieldMap map: Map<String, String>): NetResponse<JSONObject>

    /**
     * 获取报表列表
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/problem/report/list/v2")
    fun queryReportList(@FieldMap map: Map<String, String>,
                        @Field("pageNo") pageNo: Int,
                        @Field("pageSize") pageSize: Int): Observable<NetResponse<ProblemReportListModel>>
}
