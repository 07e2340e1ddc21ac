/*
 * Declares suspend Retrofit calls for saving a password, requesting a code for a mobile change and
 * submitting the change; each posts plain form fields and types the payload as Any, so callers act
 * only on the NetResponse status.
 */
package com.orange.note.home.api

import com.orange.note.net.response.NetResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LoginApi2 {

    /**
     * 设置密码
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/login/password/save")
    suspend fun savePassword(@Field("password") password: String): NetResponse<Any>

    /**
     * 获取修改手机号验证码
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/login/editMobile/sendcode")
    suspend fun sendEditMobileCode(@Field("mobile") newMobile: String): NetResponse<Any>

    /**
     * 修改手机号
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/login/mobile/edit")
    suspend fun editMobile(@Field("mobile") mobile: String, @Field("code") code: String): NetResponse<Any>
}
