/*
 * Posts class-level and student-level knowledge analysis queries to KnowledgeAnalyseApi, and
 * returns lists of score-statistics beans as Rx streams. Both methods build the same JSON body of
 * class, school year, subject and courseware IDs, and the student variant adds studentId. Each
 * body is sent as UTF-8 JSON, and the response passes through ResponseTransformer.
 */
package com.orange.note.home.api2

import com.orange.note.home.api.KnowledgeAnalyseApi
import com.orange.note.home.http.model.KnowledgeQuestionAnalyseModel
import com.orange.note.net.ServiceFactory
import com.orange.note.net.transform.ResponseTransformer
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import rx.Observable

class KnowledgeAnalysisRepository {

    /**
     * Sends the class-level query; the student variant below differs only in studentId and the
     * endpoint.
     */
    fun getScoreStatisticsByCourse(
            schoolYearId: String?,
            classId: String?,
            subjectId: String?,
            coursewareIdList: ArrayList<String>?
    ): Observable<List<KnowledgeQuestionAnalyseModel.ScoreStatisticsListBean>> {
        val jsonObject = JSONObject()
        var jsonArray: JSONArray?
        try {
            jsonObject.put("classId", classId)
            jsonObject.put("schoolYearId", schoolYearId)
            jsonObject.put("subjectId", subjectId)
            // The array is created before the null check, so a null coursewareIdList still sends
            // "coursewareIdList":[] rather than omitting the key. For example, null and an empty
            // list give the same body.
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
        val requestBody: RequestBody = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString()
        )
        return ServiceFactory.create(KnowledgeAnalyseApi::class.java)
                .queryClassKnowledgeAnalyse(requestBody)
                .compose(ResponseTransformer())
    }

    //学生题目分析
    fun getScoreStatisticsByStudent(
            schoolYearId: String?,
            classId: String?,
            subjectId: String?, studentId: String?,
            coursewareIdList: ArrayList<String>?
    ): Observable<List<KnowledgeQuestionAnalyseModel.ScoreStatisticsListBean>> {
        val jsonObject = JSONObject()
        var jsonArray: JSONArray?
        try {
            jsonObject.put("classId", classId)
            jsonObject.put("schoolYearId", schoolYearId)
            jsonObject.put("subjectId", subjectId)
            // A null studentId drops the key, since org.json removes a key when its value is null.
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
        // The charset in the media type makes OkHttp encode the JSON string as UTF-8.
        val requestBody: RequestBody = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString()
        )
        return ServiceFactory.create(KnowledgeAnalyseApi::class.java)
                .queryStudentKnowledgeAnalyse(requestBody)
                .compose(ResponseTransformer())
    }
}
