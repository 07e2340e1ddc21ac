/*
 * Wraps ReportApi with three calls. One is a suspend call that returns the raw NetResponse. The
 * other two are Rx calls whose responses are unwrapped by ResponseTransformer. submitReport first
 * builds a JSON body from its arguments and then posts it as the report setting.
 */
package com.orange.note.camera.match.repository

import com.orange.note.camera.api.ReportApi
import com.orange.note.camera.http.model.TotalSubjectModel
import com.orange.note.net.ServiceFactory
import com.orange.note.net.response.NetResponse
import com.orange.note.net.transform.ResponseTransformer
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import rx.Observable

class ReportRepository {

    /**
     * Not passed through ResponseTransformer, so the caller must check the NetResponse itself.
     */
    suspend fun fetchReport(): NetResponse<String> {
        return ServiceFactory.create(ReportApi::class.java).getSampleText()
    }

    fun fetchTotalSubject(id:String?): Observable<TotalSubjectModel> {
        return ServiceFactory.create(ReportApi::class.java).getSubjectList(id).compose(ResponseTransformer())
    }

    /**
     * Builds {startTime, endTime, schoolYearId, studentList, subjectIdList}. Each map entry
     * becomes one student, with the key as studentId and the value as classId; for example,
     * {"s1":"c9"} gives [{"studentId":"s1","classId":"c9"}]. Student order follows the HashMap's
     * iteration order.
     */
    fun submitReport(studentIdList:HashMap<String,String>,
                     subjectIdList :List<String>,
                     startTime:String,endTime:String,schoolYearId:String): Observable<Any> {
        val paramObject=JSONObject()
        try {
            paramObject.put("startTime",startTime)
            paramObject.put("endTime",endTime)
            paramObject.put("schoolYearId",schoolYearId)

            val studentList=JSONArray()
            for ((k,v) in studentIdList){
                val student=JSONObject()
                student.put("studentId",k)
                student.put("classId",v)
                studentList.put(student)
            }
            paramObject.put("studentList",studentList)

            val subjects=JSONArray()
            for (s in subjectIdList){
                subjects.put(s)
            }
            paramObject.put("subjectIdList",subjects)
        }catch ( e: JSONException){
            e.printStackTrace()
        }
        return ServiceFactory.create(ReportApi::class.java)
                .saveReportSetting(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),
                        paramObject.toString()))
                .compose(ResponseTransformer())
    }
}
