package com.orange.note.home.api

import com.alibaba.fastjson.JSONObject
import com.orange.note.home.http.model.PaperQueryModel
import com.orange.note.home.http.model.QuesTreeModel
import com.orange.note.net.response.NetResponse
import rx.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Every call is a form-encoded POST, and each map entry becomes one form field. queryPaperV2 is
 * the only non-suspend call here and returns Observable instead of the response itself. The two tree
 * calls share QuesTreeModel.
 */
interface PaperStatisticsApi {

    /**
     * 查询组卷列表
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/teach/paper/query")
    suspend fun queryPaper(@FieldMap map: Map<String, String>): NetResponse<PaperQueryModel>

    /**
     * 查询组卷列表 v2
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/teach/paper/query/v2")
    fun queryPaperV2(@FieldMap map: Map<String, String>): Observable<NetResponse<PaperQueryModel>>


    /**
     * 查询题库推荐数据
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/label/resource/question/bank")
    suspend fun fetchQuestionBank(@FieldMap map: Map<String, String>): NetResponse<JSONObject>

    /**
     * 查询精品试题
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/label/resource/featured/paper")
    suspend fun fetchFeaturedPaper(@FieldMap map: Map<String, String>): NetResponse<JSONObject>

    /**
     * 查询习题知识点维度树
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/statistics/problem/condition/knowledge/tree")
    suspend fun fetchKnowledgeTree(@FieldMap map: Map<String, String>): NetResponse<QuesTreeModel>

    /**
     * 查询习题自定义标签维度树
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/statistics/problem/condition/customTag/tree")
    suspend fun fetchCustomTagTree(@FieldMap map: Map<String, String>): NetResponse<QuesTreeModel>
}
