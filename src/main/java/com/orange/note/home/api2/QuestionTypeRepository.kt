/*
 * Fetches class and student question analysis, plus workbook exam lists, from KnowledgeAnalyseApi,
 * each as an Rx stream passed through ResponseTransformer. The two analysis methods assemble the
 * same UTF-8 JSON body of class, school year, subject and courseware IDs, with studentId added for
 * the student query. The exam list sends its IDs as call arguments instead.
 */
package com.orange.note.home.api2

import com.orange.note.home.api.KnowledgeAnalyseApi
import com.orange.note.home.http.model.KnowledgeQuestionAnalyseModel
import com.orange.note.home.http.model.WorkbookExamModel
import com.orange.note.net.ServiceFactory
import com.orange.note.net.transform.ResponseTransformer
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import rx.Observable

/**
 * Uses KnowledgeAnalyseApi's question queries, not the list queries used by KnowledgeAnalysisRepository,
 * and returns whole KnowledgeQuestionAnalyseModel lists.
 */
class QuestionTypeRepository {

    //获取班级知识点分析
    fun getQuestionTypeAnalysis(
            schoolYearId: String?, classId: String?, subjectId: String?, coursewareIdList: ArrayList<String>?
    ): Observable<List<KnowledgeQuestionAnalyseModel>> {
        val jsonObject = JSONObject()
        var jsonArray: JSONArray?
        try {
            // org.json removes a key whose value is null rather than writing it as null, so the
            // server sees it as absent. For example, classId = null yields a body without classId.
            jsonObject.put("classId", classId)
            jsonObject.put("schoolYearId", schoolYearId)
            jsonObject.put("subjectId", subjectId)
            // Created outside the let, so coursewareIdList = null still produces an empty
            // coursewareIdList array. A list ["a","b"] gives ["a","b"] in the given order.
            jsonArray = JSONArray()
            coursewareIdList?.let {
                for (coursewareId in it) {
                    jsonArray.put(coursewareId)
                }
            }
            jsonObject.put("coursewareIdList", jsonArray)
        } catch (e: JSONException) {
            // Only logs the error; the body is still sent with the keys that were put before the
            // failure.
            e.printStackTrace()
        }
        val body: RequestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString())
        return ServiceFactory.create(KnowledgeAnalyseApi::class.java)
                .queryKnowledgeClassAnalyse(body)
                .compose(ResponseTransformer())
    }

    //学生知识点分析
    fun getQuestionTypeAnalysisByStudent(
            schoolYearId: String?,
            classId: String?,
            subjectId: String?,
            studentId: String?,
            coursewareIdList: ArrayList<String>?
    ): Observable<List<KnowledgeQuestionAnalyseModel>> {
        val jsonObject = JSONObject()
        var jsonArray: JSONArray?
        try {
            jsonObject.put("classId", classId)
            jsonObject.put("schoolYearId", schoolYearId)
            jsonObject.put("subjectId", subjectId)
            // Same body as the class query plus studentId; the endpoint differs, not the body
            // layout.
            jsonObject.put("studentId", studentId)
            jsonArray = JSONArray()
            coursewareIdList?.let {
                for (coursewareId in it) {
                    jsonArray.put(coursewareId)
                }
            }
            jsonObject.put("coursewareIdList", jsonArray)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val body: RequestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString())
        return ServiceFactory.create(KnowledgeAnalyseApi::class.java)
                .queryKnowledgeStudentAnalyse(body)
                .compose(ResponseTransformer())
    }

    /**
     * Returns a list of WorkbookExamModel, unlike ExamRankRepository.getExamWorkbooks, which
     * returns a single model from ExamConditionApi.
     */
    fun getWorkbookExams(schoolYearId: String?, classId: String?, subjectId: String?)
            : Observable<List<WorkbookExamModel>> {
        return ServiceFactory.create(KnowledgeAnalyseApi::class.java)
                .queryExamConditions(schoolYearId, classId, subjectId)
                .compose(ResponseTransformer())
    }
}
