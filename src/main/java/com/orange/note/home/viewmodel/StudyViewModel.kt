/*
 * Backs the study-analysis screens: each load method turns nullable filter arguments into a map of
 * string parameters, builds a new StudyRepository or AcademicService, and passes the call to
 * requestToLiveData or subscribeToLiveData, which publish into one MutableLiveData of Result2 per
 * screen section. A load call writes only its own field, so sections refresh independently and
 * observers of one are not touched by another. errorMessage is a separate channel filled through
 * postMessage.
 */
package com.orange.note.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.arch.requestToLiveData
import com.orange.note.common.arch.subscribeToLiveData
import com.orange.note.common.util.CollectionUtils
import com.orange.note.home.api2.AcademicService
import com.orange.note.home.api2.StudyRepository
import com.orange.note.home.http.model.QueryTabModel
import com.orange.note.home.http.model.StudentModel
import com.orange.note.home.http.model.StudyAnalysisModel
import com.orange.note.home.http.model.StudyCoreV2Model
import com.orange.note.home.http.model.StudySortModel
import com.orange.note.home.http.model.StudyStudentDetailModel
import com.orange.note.home.http.model.StudyTagV2Model

class StudyViewModel : BaseViewModel() {

    var analysisList: MutableLiveData<Result2<List<StudyAnalysisModel>>> = MutableLiveData()
    var knowledgeAnalysis: MutableLiveData<Result2<List<StudyAnalysisModel>>> = MutableLiveData()
    var sortList: MutableLiveData<Result2<StudySortModel>> = MutableLiveData()
    var studentDetail: MutableLiveData<Result2<StudyStudentDetailModel>> = MutableLiveData()
    var queryTabs: MutableLiveData<Result2<List<QueryTabModel>>> = MutableLiveData()
    var coreV2: MutableLiveData<Result2<StudyCoreV2Model>> = MutableLiveData()
    var tagV2: MutableLiveData<Result2<StudyTagV2Model>> = MutableLiveData()
    var student: MutableLiveData<Result2<StudentModel>> = MutableLiveData()
    private var initialized = false
    /**
     * Holds user-facing messages as opposed to load results; observers read them from a
     * success-wrapped Result2.
     */
    var errorMessage: MutableLiveData<Result2<String?>> = MutableLiveData()
    /**
     * Wraps the message in Result2.success, so observers read it from the success branch;
     * postValue lets this be called off the main thread.
     */
    fun postMessage(message: String?) {
        errorMessage.postValue(Result2.success(message))
    }


    /**
     * Takes subjectId before grade, unlike loadAnalysisList and loadSortList; the map keys are
     * named, so only positional callers must mind the order.
     */
    fun loadQueryTabs(schoolYearId: String?,
                      classId: String?,
                      subjectId: String?,
                      grade: String?) {

        requestToLiveData(queryTabs) {
            // A null argument becomes an empty string, so every key is always sent; for example, a
            // null classId sends "classId" to "".
            val param = mapOf(
                "schoolYearId" to (schoolYearId ?: ""),
                "classId" to (classId ?: ""),
                "subjectId" to (subjectId?:""),
                "grade" to (grade ?: "")
            )
            // A new repository is built for each call, and the lambda's return value is what
            // requestToLiveData handles.
            StudyRepository().fetchQueryTabs(param)
        }
    }

    fun loadAnalysisList(schoolYearId: String?,
                         classId: String?,
                         grade: String?,
                         subjectId: String?) {

        requestToLiveData(analysisList) {
            val param = mapOf(
                    "schoolYearId" to (schoolYearId ?: ""),
                    "classId" to (classId ?: ""),
                    "grade" to (grade ?: ""),
                "subjectId" to (subjectId?:"")
            )
            StudyRepository().fetchStudyAnalysisList(param)
        }
    }

    /**
     * Same filters as loadAnalysisList plus knowledgeId, which narrows the analysis to one
     * knowledge point.
     */
    fun loadKnowledgeAnalysis(schoolYearId: String?,
                         classId: String?,
                         grade: String?,
                         subjectId: String?,
                         knowledgeId: String?) {

        requestToLiveData(knowledgeAnalysis) {
            val param = mapOf(
                    "schoolYearId" to (schoolYearId ?: ""),
                    "classId" to (classId ?: ""),
                    "grade" to (grade ?: ""),
                    "subjectId" to (subjectId?:""),
                    "knowledgeId" to (knowledgeId?:"")
            )
            StudyRepository().fetchStudyAnalysis(param)
        }
    }

    /**
     * studentId defaults to null and is then sent as an empty string; this section is loaded
     * through subscribeToLiveData rather than requestToLiveData.
     */
    fun loadCoreV2(
            schoolYearId: String?,
            classId: String?,
            grade: String?,
            subjectId: String?,
            studentId:String? = null) {

        subscribeToLiveData(coreV2) {
            val param = mapOf(
                    "schoolYearId" to (schoolYearId ?: ""),
                    "classId" to (classId ?: ""),
                    "grade" to (grade ?: ""),
                    "subjectId" to (subjectId?:""),
                    "studentId" to (studentId?:"")
            )
            StudyRepository().getStudyCoreV2(param)
        }
    }

    fun loadStudent(classId: String?) {
        subscribeToLiveData(student) {
            // A null classId becomes 0, "12" becomes 12, and a non-numeric id makes toInt throw
            // NumberFormatException; the false flag is passed through unchanged.
            AcademicService().getTotalStudentsFiltered(classId?.toInt() ?: 0, false)
                    .map {
                        // Throws a RuntimeException with a fixed message instead of indexing into
                        // an empty list, so the student field does not receive a success when
                        // there is no student.
                        if (CollectionUtils.isCollectionEmpty(it.studentList)) {
                            throw RuntimeException("该班级下暂无学生")
                        }
                        // Only the first student in the returned list is published; the rest are
                        // dropped.
                        it.studentList[0]
                    }
        }
    }

    /**
     * Sends the same four filters as loadAnalysisList but fetches the sort data for sortList.
     */
    fun loadSortList(schoolYearId: String?,
                         classId: String?,
                         grade: String?,
                         subjectId: String?) {

        requestToLiveData(sortList) {
            val param = mapOf(
                    "schoolYearId" to (schoolYearId ?: ""),
                    "classId" to (classId ?: ""),
                    "grade" to (grade ?: ""),
                    "subjectId" to (subjectId?:"")
            )
            StudyRepository().fetchStudySort(param)
        }
    }

    /**
     * Like loadQueryTabs, takes subjectId before grade, and adds studentId to select one student's
     * detail.
     */
    fun loadStudentDetail(schoolYearId: String?,
                          classId: String?,
                          subjectId: String?,
                          grade: String?,
                          studentId: String?) {

        requestToLiveData(studentDetail) {
            val param = mapOf(
                    "schoolYearId" to (schoolYearId ?: ""),
                    "classId" to (classId ?: ""),
                    "subjectId" to (subjectId?:""),
                    "grade" to (grade ?: ""),
                    "studentId" to (studentId ?: "")
            )
            StudyRepository().fetchStudentDetail(param)
        }
    }

    /**
     * tagId comes after the defaulted studentId, so callers that leave out studentId must pass
     * tagId by name.
     */
    fun loadTagV2(
            schoolYearId: String?,
            classId: String?,
            grade: String?,
            subjectId: String?,
            studentId:String? = null,
            tagId:String?) {

        requestToLiveData(tagV2) {
            val param = mapOf(
                    "schoolYearId" to (schoolYearId ?: ""),
                    "classId" to (classId ?: ""),
                    "grade" to (grade ?: ""),
                    "subjectId" to (subjectId?:""),
                    "studentId" to (studentId?:""),
                    "tagId" to (tagId?:"")
            )
            StudyRepository().fetchStudyTagV2(param)
        }
    }
}
