/*
 * Posts maps as JSON bodies to four HandWriteApi endpoints from coroutines. Each suspend method
 * uses fastjson to serialize its map into a UTF-8 JSON RequestBody and sends it to one endpoint.
 * It then returns the NetResponse unchanged, possibly null, so status and null checks are left to
 * the caller.
 */
package com.orange.note.home.api2

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.orange.note.home.api.HandWriteApi
import com.orange.note.home.http.model.CorrectModel
import com.orange.note.net.ServiceFactory
import com.orange.note.net.response.NetResponse
import okhttp3.MediaType
import okhttp3.RequestBody

class MediaJsonRepository {
    suspend fun postCorrect(map:Map<String, Any>): NetResponse<CorrectModel>? {
        val api = ServiceFactory.create(HandWriteApi::class.java)
        // For example, mapOf("page" to 1) becomes the body {"page":1}, and the methods below
        // repeat the same build step.
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), JSON.toJSONString(map))
        return api.doHandWriteCorrect(body)
    }

    suspend fun postMapJson(map:Map<String, Any>):NetResponse<Any>?{
        val api = ServiceFactory.create(HandWriteApi::class.java)
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), JSON.toJSONString(map))
        return api.batchDoCorrect(body)
    }

    /**
     * Items come back as raw JSONObject values, so callers read their fields by key.
     */
    suspend fun queryMediaList(map:Map<String, Any>):NetResponse<List<JSONObject>>?{
        val api = ServiceFactory.create(HandWriteApi::class.java)
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), JSON.toJSONString(map))
        return api.fetchBoxCoordinateList(body)
    }

    suspend fun queryMediaItems(map:Map<String, Any>):NetResponse<List<JSONObject>>?{
        val api = ServiceFactory.create(HandWriteApi::class.java)
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), JSON.toJSONString(map))
        return api.fetchSinglePageCoordinates(body)
    }

}
