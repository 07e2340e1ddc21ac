/*
 * Wraps the ConfigService calls and creates the service through ServiceFactory on every call.
 * Three are suspend functions that return the raw nullable response, and queryConfigVersion is the
 * Rx variant.
 */
package com.orange.note.common.repository

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.orange.note.common.api.ConfigService
import com.orange.note.net.ServiceFactory
import com.orange.note.net.response.NetResponse
import com.orange.note.net.transform.ResponseTransformer
import okhttp3.MediaType
import okhttp3.RequestBody
import rx.Observable

class ApiRepository {

    suspend fun fetchConfig(): NetResponse<JSONObject>? {
        return ServiceFactory.create(ConfigService::class.java).getConfig()
    }

    suspend fun fetchRecognitionToken(): NetResponse<JSONObject>? {
        return ServiceFactory.create(ConfigService::class.java).getRecognitionToken()
    }

    /**
     * The ids are sent as a JSON body, for example [1, 2] becomes {"statisticIdList":[1,2]}, with
     * the content type application/json;charset=UTF-8.
     */
    suspend fun fetchCoordinateList(statisticIdList: List<Long>): NetResponse<List<JSONObject>>? {
        return ServiceFactory.create(ConfigService::class.java).getCoordinateList(
            RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"), JSON.toJSONString(
                    mapOf(
                        "statisticIdList" to statisticIdList
                    )
                )
            )
        )
    }

    /**
     * ResponseTransformer turns the NetResponse stream into the Observable<Any> that callers
     * receive, and it decides what is emitted or raised as an error.
     */
    fun queryConfigVersion(oldVersion: String?): Observable<Any> {
        return ServiceFactory.create(ConfigService::class.java).queryConfig(oldVersion).compose(ResponseTransformer())
    }
}
