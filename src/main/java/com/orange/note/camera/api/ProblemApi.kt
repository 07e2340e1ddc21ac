/*
 * Retrofit coroutine declarations for problem detail, update, tagging and deletion. Each one
 * suspends until the response body is parsed. With a suspend Retrofit method, a non-2xx response
 * throws instead of returning.
 */
package com.orange.note.camera.api

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.orange.note.camera.http.model.ProblemDetailModel
import com.orange.note.net.response.NetResponse

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ProblemApi {

    /**
     * The return type is nullable, so callers must handle a null body.
     */
    @POST("/teacher-app/api/problem/student/collect/problem/detail")
    @FormUrlEncoded
    suspend fun getProblemDetail(
        @Field("problemId") problemId: String
    ): NetResponse<ProblemDetailModel>?

    @POST("/teacher-app/api/problem/student/collect/update")
    suspend fun updateProblem(
        @Body body: RequestBody
    ): NetResponse<Any>

    /**
     * The set call returns an untyped body, while saveProblemTag returns a fastjson JSONObject,
     * and each map entry becomes one form field.
     */
    @POST("/teacher-app/api/problem/tag/set")
    @FormUrlEncoded
    suspend fun setProblemTag(
        @FieldMap params: Map<String, String>
    ): NetResponse<Any>

    /**
     * 保存题目标签
     */
    @POST("/teacher-app/api/problem/tag/save")
    @FormUrlEncoded
    suspend fun saveProblemTag(
        @FieldMap params: Map<String, String>
    ): NetResponse<JSONObject>

    /**
     * type is an Int, and Retrofit sends it as its decimal string.
     */
    @POST("/teacher-app/api/problem/delete")
    @FormUrlEncoded
    suspend fun deleteProblem(
        @Field("problemId") problemId: String,
        @Field("type") type: Int
    ): NetResponse<Any>

    /**
     * 获取题目标签
     */
    @POST("/teacher-app/api/problem/detail/tag")
    @FormUrlEncoded
    suspend fun getProblemTags(
        @FieldMap params: Map<String, String>
    ): NetResponse<JSONArray>

}
