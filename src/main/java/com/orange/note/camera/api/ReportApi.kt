/*
 * Retrofit declarations for report settings. They fetch sample text as a coroutine call, and they
 * list grade subjects for a school year and save report settings as RxJava 1 Observables.
 */
package com.orange.note.camera.api

import com.orange.note.camera.http.model.TotalSubjectModel
import com.orange.note.net.response.NetResponse

import okhttp3.RequestBody

import rx.Observable

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ReportApi {

    /**
     * This POST sends no body fields.
     */
    @POST("/teacher-app/api/problem/report/sample-text")
    suspend fun getSampleText(): NetResponse<String>


    /**
     * 获取年级年级科目列表
     */
    @POST("/teacher-app/api/common/subject/list/V2")
    @FormUrlEncoded
    fun getSubjectList(
        @Field("schoolYearId")
        schoolYearId: String?
    ): Observable<NetResponse<TotalSubjectModel>>

    /**
     * 保存到服务器
     */
    @POST("/teacher-app/api/problem/report/save/setting/v2")
    fun saveReportSetting(
        @Body body: RequestBody
    ): Observable<NetResponse<Any>>
}
