/*
 * Wraps ExamConditionApi for exam lists and score rankings, and returns each as an Rx Observable
 * passed through ResponseTransformer. The workbook query sends its IDs as call arguments, while
 * the rank query builds a JSON body.
 */
package com.orange.note.home.api2

import com.orange.note.home.api.ExamConditionApi
import com.orange.note.home.http.model.ExamScoreRankModel
import com.orange.note.home.http.model.WorkbookExamModel
import com.orange.note.net.ServiceFactory
import com.orange.note.net.transform.ResponseTransformer
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import rx.Observable

class ExamRankRepository {

    //获取考试
    fun getExamWorkbooks(schoolYearId: String?, classId: String?, subjectId: String?): Observable<WorkbookExamModel> {
        return ServiceFactory.create(ExamConditionApi::class.java)
            .queryExamConditionByIds(schoolYearId, classId, subjectId)
            .compose(ResponseTransformer())
    }

    fun getExamScoreRank(schoolYearId: String?, classId: String?,
        subjectId: String?, coursewareIdList: ArrayList<String>
    ): Observable<ExamScoreRankModel> {
        val jsonObject = JSONObject()
        var jsonArray: JSONArray
        try {
            // In org.json, putting a null value removes the key. So a null classId, schoolYearId
            // or subjectId is left out of the body rather than sent as null.
            jsonObject.put("classId", classId)
            jsonObject.put("schoolYearId", schoolYearId)
            jsonObject.put("subjectId", subjectId)
            jsonArray = JSONArray()
            for (coursewareId in coursewareIdList) {
                jsonArray.put(coursewareId)
            }
            jsonObject.put("coursewareIdList", jsonArray)
        } catch (e: JSONException) {
            // On a JSONException only the stack trace is printed, and the request still goes out
            // with whatever keys were added so far.
            e.printStackTrace()
        }
        val body: RequestBody = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString()
        )
        return ServiceFactory.create(ExamConditionApi::class.java)
                .queryExamScoreRank(body)
                .compose(ResponseTransformer())
    }
}
