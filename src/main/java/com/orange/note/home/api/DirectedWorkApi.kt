/*
 * Declares one Retrofit call that form-posts the caller's condition map, one field per entry, and
 * returns the body as an untyped fastjson JSONArray.
 */
package com.orange.note.home.api

import com.alibaba.fastjson.JSONArray
import com.orange.note.net.response.NetResponse
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface DirectedWorkApi {

    /**
     * 定向练习生成列表条件查询
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/directed/work/student/condition")
    suspend fun fetchDirectedStudentCondition(@FieldMap map: Map<String, String>): NetResponse<JSONArray>

}
