/*
 * Queries a courseware report list from ReportCheckApi by type, class and courseware, and returns
 * it as an Rx stream passed through ResponseTransformer.
 */
package com.orange.note.home.api2

import com.orange.note.home.api.ReportCheckApi
import com.orange.note.home.http.model.ReportListModel
import com.orange.note.net.ServiceFactory
import com.orange.note.net.transform.ResponseTransformer
import rx.Observable

class ReportRepository {

    fun getReportList(
            type: Int?, classId: String?, coursewareId: String?
    ): Observable<ReportListModel> {
        // Nullable arguments are forwarded unchanged.
        return ServiceFactory.create(ReportCheckApi::class.java)
            .queryCoursewareReportList(type, classId, coursewareId)
            .compose(ResponseTransformer())
    }
}
