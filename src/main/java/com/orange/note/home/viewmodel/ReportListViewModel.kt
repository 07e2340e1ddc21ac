/*
 * Hands back the report-list Observable from a new ReportRepository without subscribing, so
 * callers choose threading, error handling and unsubscription.
 */
package com.orange.note.home.viewmodel

import com.orange.note.common.arch.BaseViewModel
import com.orange.note.home.api2.ReportRepository
import com.orange.note.home.http.model.ReportListModel
import rx.Observable

class ReportListViewModel : BaseViewModel() {

    /**
     * 获取报告列表
     * @param classId 班级ID
     * @param coursewareId 课件ID
     */
    fun fetchReportList(
        type: Int,
        classId: String,
        coursewareId: String
    ): Observable<ReportListModel> {
        // Named arguments bind each value to the matching repository parameter regardless of
        // position.
        return ReportRepository().getReportList(
            type = type,
            classId = classId,
            coursewareId = coursewareId
        )
    }
}
