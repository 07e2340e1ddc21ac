/*
 * Selects the login unit by its int id and returns the resulting LoginModel wrapped in
 * NetResponse.
 */
package com.orange.note.home.api;

import com.orange.note.home.http.model.LoginModel;
import com.orange.note.net.response.NetResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginUnitApi {

    /**
     * 选择单位
     */
    @POST("/teacher-app/api/login/unit/select")
    @FormUrlEncoded
    rx.Observable<NetResponse<LoginModel>> selectLoginUnit(@Field("unitId") int unitId);
}
