package com.orange.note.home.api

import com.orange.note.net.response.NetResponse
import okhttp3.RequestBody
import rx.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The RequestBody body is sent as given, not form-encoded, so no field annotations apply.
 */
interface ReportSettingApi {
    @POST("/teacher-app/api/problem/report/save/setting/v2")
    fun saveReportSetting(
        @Body jsonString: RequestBody
    ): Observable<NetResponse<Any>>

}
