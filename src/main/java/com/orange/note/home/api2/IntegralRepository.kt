/*
 * Reads points data from PointsApi: a filtered record list as a transformed Rx stream, and a
 * summary as a raw fastjson object.
 */
package com.orange.note.home.api2

import com.alibaba.fastjson.JSONObject
import com.orange.note.home.api.PointsApi
import com.orange.note.home.http.model.IntegralListModel
import com.orange.note.net.ServiceFactory
import com.orange.note.net.response.NetResponse
import com.orange.note.net.transform.ResponseTransformer
import rx.Observable

class IntegralRepository {

    fun getIntegralList(
            map: Map<String, String>
    ): Observable<IntegralListModel> {
        return ServiceFactory.create(PointsApi::class.java)
            .queryPointRecords(map)
            .compose(ResponseTransformer())
    }

    /**
     * Returns the NetResponse unwrapped, so the caller must check it for errors itself.
     */
    suspend fun fetchIntegrals(): NetResponse<JSONObject> {
        return ServiceFactory.create(PointsApi::class.java).fetchPointsInfo()
    }
}
