/*
 * Fetches directed-work student condition data as a raw fastjson array; the query map passes
 * straight through, untransformed.
 */
package com.orange.note.home.api2

import com.alibaba.fastjson.JSONArray
import com.orange.note.home.api.DirectedWorkApi
import com.orange.note.net.ServiceFactory
import com.orange.note.net.response.NetResponse

class ArrayRepository {

    suspend fun fetchJsonArray(map: Map<String, String>): NetResponse<JSONArray> {
        return ServiceFactory.create(DirectedWorkApi::class.java).fetchDirectedStudentCondition(map)
    }
}
