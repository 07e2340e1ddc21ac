package com.orange.note.home.api

import com.alibaba.fastjson.JSONObject
import com.orange.note.home.http.model.CorrectModel
import com.orange.note.net.response.NetResponse
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Bodies are sent as the given RequestBody, not form-encoded. The coordinate calls return raw fastjson
 * objects, and only doHandWriteCorrect maps to CorrectModel.
 */
interface HandWriteApi {

    /**
     * 获取手写框坐标列表
     */
    @POST("/teacher-app/api/bmatrix/box/coordinate/list")
    suspend fun fetchBoxCoordinateList(@Body jsonObject: RequestBody): NetResponse<List<JSONObject>>

    /**
     * 获取单页手写的坐标
     */
    @POST("/teacher-app/api/bmatrix/box/coordinate/list/single/pageId")
    suspend fun fetchSinglePageCoordinates(@Body jsonObject: RequestBody): NetResponse<List<JSONObject>>

    /**
     * 手写批量批改
     */
    @POST("/teacher-app/api/bmatrix/handWrite/batch/doCorrect")
    suspend fun batchDoCorrect(@Body jsonObject: RequestBody): NetResponse<Any>

    /**
     * 手写批改
     */
    @POST("/teacher-app/api/bmatrix/handWrite/doCorrect")
    suspend fun doHandWriteCorrect(@Body jsonObject: RequestBody): NetResponse<CorrectModel>

}
