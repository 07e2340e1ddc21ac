/*
 * Reads problem reports from ProblemReportApi: filter conditions as a raw fastjson NetResponse,
 * and a paged report list as a transformed Rx stream.
 */
package com.orange.note.home.api2

import com.alibaba.fastjson.JSONObject
import com.orange.note.home.api.ProblemReportApi
import com.orange.note.home.http.model.ProblemReportListModel
import com.orange.note.net.ServiceFactory
import com.orange.note.net.response.NetResponse
import com.orange.note.net.transform.ResponseTransformer
import rx.Observable

class ProblemReportRepository {

    suspend fun fetchProblemReport(
            paramMap: Map<String, String>
    ): NetResponse<JSONObject> {
        return ServiceFactory.create(ProblemReportApi::class.java)
                .queryReportListCondition(paramMap)
    }

    /**
     * filterMap is forwarded together with pageIndex and pageSize as separate arguments. The
     * paging values are passed unchanged, with no bounds check.
     */
    fun getProblemReportList(
        filterMap: Map<String, String>, pageIndex: Int, pageSize: Int
    ): Observable<ProblemReportListModel> {
        return ServiceFactory.create(ProblemReportApi::class.java)
                .queryReportList(filterMap, pageIndex, pageSize)
                .compose(ResponseTransformer())
    }
}
