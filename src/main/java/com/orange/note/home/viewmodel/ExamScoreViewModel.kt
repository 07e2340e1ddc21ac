/*
 * Loads four kinds of exam score data as fastjson JSONObject results, each into its own LiveData
 * field that the UI observes. Every load method builds a string map from its nullable ids, with
 * null replaced by an empty string. It then runs the fetch inside requestToLiveData, handing it
 * the matching field. A new JsonRepository is built for each call, and the methods share no state
 * beyond their result fields.
 */
package com.orange.note.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSONObject
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.arch.requestToLiveData
import com.orange.note.home.api2.JsonRepository

class ExamScoreViewModel : BaseViewModel() {
    /**
     * Each field is written only by its own load method: class by loadClassScores, schoolYear by
     * loadSchoolYearScores, grade by loadGradeScores and edition by loadEditionScores.
     */
    var classResult = MutableLiveData<Result2<JSONObject>>()
    var schoolYearResult = MutableLiveData<Result2<JSONObject>>()
    var gradeResult = MutableLiveData<Result2<JSONObject>>()
    var editionResult = MutableLiveData<Result2<JSONObject>>()

    fun loadSchoolYearScores(
        schoolYearId: String?,
        classId: String?,
        subjectId: String?,
        gradeId: String?
    ) {
        requestToLiveData(schoolYearResult) {
            // Every key is sent even when its id is missing, so a null schoolYearId goes out as
            // schoolYearId mapped to an empty string.
            val parameter =
                mutableMapOf<String, String>(
                    "schoolYearId" to (schoolYearId ?: ""),
                    "classId" to (classId ?: ""),
                    "subjectId" to (subjectId ?: ""),
                    "gradeId" to (gradeId ?: "")
                )
            JsonRepository().fetchOverview(parameter)
        }
    }

    fun loadEditionScores(
        gradeId: String?,
        subjectId: String?,
        editionId: String?,
        filterMap: Map<String, String?>
    ) {
        requestToLiveData(editionResult) {
            val innerParameter =
                mutableMapOf<String, String>(
                    "gradeId" to (gradeId ?: ""),
                    "subjectId" to (subjectId ?: ""),
                    "editionId" to (editionId ?: "")
                )

            // This runs after the fixed keys, so a non-null filter value replaces them. With
            // gradeId "3" and filterMap {gradeId: "5", term: null}, the request sends gradeId 5
            // and leaves term out.
            filterMap.forEach { (k, v) -> if (v != null) innerParameter[k] = v }
            JsonRepository().fetchDetail(innerParameter)
        }
    }

    /**
     * 年级
     */
    fun loadGradeScores(
        schoolYearId: String?,
        classId: String?,
        subjectId: String?,
        gradeId: String?
    ) {
        requestToLiveData(gradeResult) {
            // Takes the same inputs as loadSchoolYearScores, but the grade id goes under the key
            // grade and the map is sent to fetchStatistics.
            val parameter =
                mutableMapOf<String, String>(
                    "schoolYearId" to (schoolYearId ?: ""),
                    "classId" to (classId ?: ""),
                    "grade" to (gradeId ?: ""),
                    "subjectId" to (subjectId ?: "")
                )
            JsonRepository().fetchStatistics(parameter)
        }
    }

    /**
     * 班级
     */
    fun loadClassScores(
        schoolYearId: String?,
        classId: String?,
        subjectId: String?,
        gradeId: String?
    ) {
        requestToLiveData(classResult) {
            // Builds the same map as loadSchoolYearScores; only the endpoint, fetchSummaryJson,
            // and the target field differ.
            val parameter =
                mutableMapOf<String, String>(
                    "schoolYearId" to (schoolYearId ?: ""),
                    "classId" to (classId ?: ""),
                    "subjectId" to (subjectId ?: ""),
                    "gradeId" to (gradeId ?: "")
                )
            JsonRepository().fetchSummaryJson(parameter)
        }
    }
}
