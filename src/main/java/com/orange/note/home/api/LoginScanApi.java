/*
 * Logs in by scanning: it posts the scanned QR code, a JSON string of extra parameters and a
 * source marker as form fields.
 */
package com.orange.note.home.api;

import com.orange.note.net.response.NetResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * sourceFrom is a boxed Integer, so a null value is left out of the form body rather than sent.
 */
public interface LoginScanApi {

    /**
     * 扫码登录
     */
    @POST("/teacher-app/api/login/class/app/scan/qrCode")
    @FormUrlEncoded
    rx.Observable<NetResponse<Object>> scanLoginQrCode(@Field("qrCode") String qrCode, @Field("paramJson") String paramJson, @Field("sourceFrom") Integer sourceFrom);
}
