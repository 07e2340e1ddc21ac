package com.orange.note.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSONObject
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.arch.requestToLiveData
import com.orange.note.home.api2.JsonRepository

/**
 * Four independent loads, each posting only to its own LiveData field below.
 */
class ExamScoreViewModel : BaseViewModel() {
    var classResult = MutableLiveData<Result2<JSONObject>>()
    var schoolYearResult = MutableLiveData<Result2<JSONObject>>()
    var gradeResult = MutableLiveData<Result2<JSONObject>>()
    var editionResult = MutableLiveData<Result2<JSONObject>>()

    fun loadSchoolYearScores(
        schoolYearId: String?,
        educationId: String?,
        subjectId: String?,
        searchKey: String?
    ) {
        requestToLiveData(schoolYearResult) {
            // Null arguments are sent as empty strings, so all four keys are always present in the
            // request.
            val parameter =
                mutableMapOf<String, String>(
                    "schoolYearId" to (schoolYearId ?: ""),
                    "classId" to (educationId ?: ""),
                    "subjectId" to (subjectId ?: ""),
                    "gradeId" to (searchKey ?: "")
                )
            JsonRepository().fetchOverview(parameter)
        }
    }

    fun loadEditionScores(
        subjectId: String?,
        editionId: String?,
        examId: String?,
        filterMap: Map<String, String?>
    ) {
        requestToLiveData(editionResult) {
            val innerParameter =
                mutableMapOf<String, String>(
                    "gradeId" to (subjectId ?: ""),
                    "subjectId" to (editionId ?: ""),
                    "editionId" to (examId ?: "")
                )

            // putAll runs after the fixed keys, so a filterMap entry with the same key replaces
            // the value set above.
            filterMap.forEach { (k, v) -> if (v != null) innerParameter[k] = v }
            // A new JsonRepository is built on every call, so no repository instance is shared
            // between requests.
            JsonRepository().fetchDetail(innerParameter)
        }
    }

    /**
     * 年级
     */
    fun loadGradeScores(
        gradeId: String?,
        subjectId: String?,
        editionId: String?,
        searchKey: String?
    ) {
        requestToLiveData(gradeResult) {
            val parameter =
                mutableMapOf<String, String>(
                    "schoolYearId" to (gradeId ?: ""),
                    "classId" to (subjectId ?: ""),
                    "grade" to (searchKey ?: ""),
                    "subjectId" to (editionId ?: "")
                )
            JsonRepository().fetchStatistics(parameter)
        }
    }

    /**
     * 班级
     */
    fun loadClassScores(
        gradeId: String?,
        educationId: String?,
        subjectId: String?,
        searchKey: String?
    ) {
        requestToLiveData(classResult) {
            val parameter =
                mutableMapOf<String, String>(
                    "schoolYearId" to (gradeId ?: ""),
                    "classId" to (educationId ?: ""),
                    "subjectId" to (subjectId ?: ""),
                    "gradeId" to (searchKey ?: "")
                )
            JsonRepository().fetchSummaryJson(parameter)
        }
    }
}
