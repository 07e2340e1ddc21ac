/*
 * Requests problem reports from ProblemReportRepository in two ways. fetchReport pushes a
 * JSONObject result into reportLiveData through requestToLiveData. queryReports instead hands the
 * caller an Observable of the report list to subscribe to.
 */
package com.orange.note.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSONObject
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.arch.requestToLiveData
import com.orange.note.home.api2.ProblemReportRepository
import com.orange.note.home.http.model.ProblemReportListModel
import com.orange.note.home.http.model.ProblemReportModel
import rx.Observable

class ProblemReportViewModel : BaseViewModel() {

    var reportLiveData = MutableLiveData<Result2<JSONObject>>()

    fun fetchReport(
        schoolYearId: String?,
        classId: String?,
        subjectId: String?,
        gradeId: String?
    ) {
        requestToLiveData(reportLiveData) {
            // Each null filter argument is sent as an empty string, so all four keys are always
            // present in the request map.
            val map = mapOf(
                "schoolYearId" to (schoolYearId ?: ""),
                "classId" to (classId ?: ""),
                "subjectId" to (subjectId ?: ""),
                "gradeId" to (gradeId ?: "")
            )
            ProblemReportRepository().fetchProblemReport(map)
        }
    }

    /**
     * Unwraps the list from the response. A null dataList passes through as a null item in the
     * stream.
     */
    private fun transformProblemReportListModel(result: ProblemReportListModel): MutableList<ProblemReportModel>? {
        return result.dataList
    }

    //获取问题报告列表
    fun queryReports(
        filterMap: Map<String, String>,
        questionDocId: Int,
        questionNo: Int,
    ): Observable<MutableList<ProblemReportModel>?> {
        // Nothing runs until the caller subscribes, and this view model does not track the
        // subscription.
        return ProblemReportRepository().getProblemReportList(filterMap, questionDocId, questionNo)
            .map { transformProblemReportListModel(it) }
    }
}
