/*
 * Declares suspend Retrofit calls behind problem entry and paper building: source conditions, the
 * main and collected problem lists, extra tag filters and the error rate. Every result arrives as
 * an untyped fastjson JSONObject, so callers read the keys themselves.
 */
package com.orange.note.home.api

import com.alibaba.fastjson.JSONObject
import com.orange.note.net.response.NetResponse
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * All calls but fetchErrorRate form-post the caller's map, one field per entry; fetchErrorRate
 * takes no arguments and has no form annotation.
 */
interface ProblemListApi {

    /**
     * 查询习题录入组题的usercase条件
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/statistics/problem/condition/source")
    suspend fun fetchSourceCondition(@FieldMap map: Map<String, String>): NetResponse<JSONObject>


    /**
     * 习题录入组题查询列表
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/label/problem/list/main")
    suspend fun fetchProblemListMain(@FieldMap map: Map<String, String>): NetResponse<JSONObject>

    /**
     * 习题录入组题更多筛选条件
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/label/problem/list/more/tag")
    suspend fun fetchProblemListMoreTag(@FieldMap map: Map<String, String>): NetResponse<JSONObject>

    /**
     * 查看易错率
     */
    @POST("/teacher-app/api/label/problem/list/error/rate")
    suspend fun fetchErrorRate(): NetResponse<JSONObject>

    /**
     * 查看收藏的题目
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/label/collect/problem/list/main")
    suspend fun fetchCollectProblemList(@FieldMap map: Map<String, String>): NetResponse<JSONObject>
}
