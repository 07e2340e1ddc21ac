/*
 * Groups ProblemListApi calls that each return a raw NetResponse wrapping a fastjson object,
 * leaving parsing and error checks to the caller. Every method except fetchDefaultJson forwards
 * its map unchanged as the request parameters.
 */
package com.orange.note.home.api2

import com.alibaba.fastjson.JSONObject
import com.orange.note.home.api.ProblemListApi
import com.orange.note.net.ServiceFactory
import com.orange.note.net.response.NetResponse

class JsonRepository {

    /**
     * Despite its name, this calls the collected-problem list endpoint.
     */
    suspend fun fetchOverview(map: Map<String, String>): NetResponse<JSONObject> {
        return ServiceFactory.create(ProblemListApi::class.java).fetchCollectProblemList(map)
    }

    suspend fun fetchDetail(
            paramMap: Map<String, String>
    ): NetResponse<JSONObject> {
        return ServiceFactory.create(ProblemListApi::class.java).fetchProblemListMoreTag(paramMap)
    }

    /**
     * Takes no parameters and passes no arguments to fetchErrorRate.
     */
    suspend fun fetchDefaultJson(): NetResponse<JSONObject> {
        return ServiceFactory.create(ProblemListApi::class.java).fetchErrorRate()
    }

    suspend fun fetchStatistics(map: Map<String, String>): NetResponse<JSONObject> {
        return ServiceFactory.create(ProblemListApi::class.java).fetchSourceCondition(map)
    }

    suspend fun fetchSummaryJson(map: Map<String, String>): NetResponse<JSONObject> {
        return ServiceFactory.create(ProblemListApi::class.java).fetchProblemListMain(map)
    }
}
