package com.orange.note.common.api

import com.alibaba.fastjson.JSONObject
import com.orange.note.net.response.NetResponse
import m.j0
import p.b0.a_2
import p.b0.c_2
import p.b0.e_2
import p.b0.o_2
import q.g_2

interface ConfigService {

    /**
     * oldVersion is sent under the form field configVersion. ConfigLoader fills it from the stored
     * configVersion setting, which may be null.
     */
    @o_2("/teacher-app/api/app/config/query")
    @e_2
    fun queryConfig(
        @c_2("configVersion") oldVersion: String?
    ): g_2<NetResponse<Any>>

    /**
     * The caller builds the body as JSON of the form {"statisticIdList":[...]}, as ApiRepository
     * does.
     */
    @o_2("/teacher-app/api/bmatrix/box/coordinate/list/v2")
    suspend fun getCoordinateList(@a_2 body: j0): NetResponse<List<JSONObject>>?

    @o_2("/teacher-app/api/ali/cloud/recognition/token")
    suspend fun getRecognitionToken(): NetResponse<JSONObject>?

    @o_2("/teacher-app/api/bmatrix/getConfig")
    suspend fun getConfig(): NetResponse<JSONObject>?
}
