/*
 * Submits a study report for the given students, subjects, time range and school year through
 * CreateReportRepository. The request block and submitResult go to subscribeToLiveData, and the
 * result type is left as Any.
 */
package com.orange.note.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.arch.subscribeToLiveData
import com.orange.note.home.api2.CreateReportRepository

class StudyReportViewModel : BaseViewModel() {

    val submitResult = MutableLiveData<Result2<Any>>()

    fun submitStudyReport(studentIdList: HashMap<String, String>, subjectIdList: MutableList<String>,
                          startTime: String, endTime: String, schoolYearId: String) {
        subscribeToLiveData(submitResult) {
            CreateReportRepository()
                    .createReport(studentIdList, subjectIdList, startTime, endTime, schoolYearId)
        }
    }
}
