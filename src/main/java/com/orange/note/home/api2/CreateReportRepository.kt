/*
 * Builds a JSON report-setting body from a set of students, a list of subjects and a time range.
 * It then posts that body through ReportSettingApi and returns the result as an Rx stream. The
 * class holds no state, and each call builds its own body.
 */
package com.orange.note.home.api2

import com.orange.note.home.api.ReportSettingApi
import com.orange.note.net.ServiceFactory
import com.orange.note.net.transform.ResponseTransformer
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import rx.Observable

class CreateReportRepository {

    fun createReport(
            studentIdList: HashMap<String, String>, subjectIdList: List<String>, startTime: String, endTime: String, schoolYearId: String
    ): Observable<Any> {
        val jsonObject = JSONObject()
        var jsonArray: JSONArray
        try {
            jsonObject.put("startTime", startTime)
            jsonObject.put("endTime", endTime)
            jsonObject.put("schoolYearId", schoolYearId)
            jsonArray = JSONArray()
            // Each map entry becomes one object, with the key as studentId and the value as
            // classId. For example, {"s1":"c1"} gives [{"studentId":"s1","classId":"c1"}]. The
            // order follows HashMap iteration, not insertion order.
            for ((studentId, classId) in studentIdList) {
                val student = JSONObject()
                student.put("studentId", studentId)
                student.put("classId", classId)
                jsonArray.put(student)
            }
            jsonObject.put("studentList", jsonArray)
            // A fresh array is needed here, because reusing the first one would add the subject
            // IDs into studentList.
            jsonArray = JSONArray()
            for (subjectId in subjectIdList) {
                jsonArray.put(subjectId)
            }
            jsonObject.put("subjectIdList", jsonArray)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val body: RequestBody = RequestBody.create(
            MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString()
        )
        return ServiceFactory.create(ReportSettingApi::class.java)
                .saveReportSetting(body)
                .compose(ResponseTransformer())
    }
}
