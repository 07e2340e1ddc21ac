package com.orange.note.home.api

import com.orange.note.net.response.NetResponse
import m.j0
import q.g_2
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The j0 body is sent as given, not form-encoded, so no field annotations apply.
 */
interface ReportSettingApi {
    @POST("/teacher-app/api/problem/report/save/setting/v2")
    fun saveReportSetting(
        @Body jsonString: j0
    ): g_2<NetResponse<Any>>

}
