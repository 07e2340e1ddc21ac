package com.orange.note.home.api2

import com.orange.note.home.remote.api.ReportApi
import com.orange.note.home.http.model.ReportListModel
import com.orange.note.net.ServiceFactory
import com.orange.note.net.transform.ResponseTransformer
import q.g_2

class ReportRepository {

    /**
     * All three filters may be null and go straight to queryCoursewareReportList. The result goes
     * through ResponseTransformer.
     */
    fun getReportList(
            type: Int?, schoolYearId: String?, subjectId: String?
    ): g_2<ReportListModel> {
        return ServiceFactory.create(ReportApi::class.java)
            .queryCoursewareReportList(type, schoolYearId, subjectId)
            .r0(ResponseTransformer())
    }
}
