/*
 * Feeds three report requests to the UI, each into its own LiveData: a report message, the
 * school-year subject totals, and a score query for chosen students, subjects and time range.
 * loadMessage goes through requestToLiveData, the other two through subscribeToLiveData.
 */
package com.orange.note.camera.viewmodel

import androidx.lifecycle.MutableLiveData
import com.orange.note.camera.http.model.TotalSubjectModel
import com.orange.note.camera.match.repository.ReportRepository
import com.orange.note.common.AppSettings
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.arch.requestToLiveData
import com.orange.note.common.arch.subscribeToLiveData
import java.util.HashMap

class SubjectViewModel : BaseViewModel() {
    /**
     * Typed Any, so the submitted query's payload is not interpreted here.
     */
    val queryLiveData = MutableLiveData<Result2<Any>>();
    var subjectLiveData = MutableLiveData<Result2<TotalSubjectModel>>();
    var messageLiveData = MutableLiveData<Result2<String>>()

    fun loadMessage() {
        requestToLiveData(messageLiveData) {
            ReportRepository().fetchReport();
        }
    }

    fun loadSubjects() {
        subscribeToLiveData(subjectLiveData) {
            // The school year ID is read from AppSettings on each call, while queryScores receives
            // it as an argument.
            ReportRepository().fetchTotalSubject(AppSettings.getString("schoolYearId"));
        }
    }

    fun queryScores(studentIdList: HashMap<String, String>,
                    subjectIdList: List<String>,
                    startTime: String,
                    endTime: String,
                    schoolYearId: String) {
        subscribeToLiveData(queryLiveData) {
            ReportRepository().submitReport(studentIdList, subjectIdList, startTime, endTime, schoolYearId);
        }
    }
}
