/*
 * Declares suspend Retrofit calls that save or delete a problem tag. Each sends the given map as
 * form fields and returns the raw NetResponse, with no Rx transformer in between.
 */
package com.orange.note.camera.api

import com.orange.note.net.response.NetResponse
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface TagService {

    @FormUrlEncoded
    @POST("/teacher-app/api/problem/tag/save")
    suspend fun saveTag(@FieldMap map: Map<String, String>): NetResponse<Any>

    @FormUrlEncoded
    @POST("/teacher-app/api/problem/tag/delete")
    suspend fun deleteTag(@FieldMap map: Map<String, String>): NetResponse<Any>
}
