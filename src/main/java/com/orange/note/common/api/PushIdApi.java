/*
 * Retrofit call that saves a push client id on the server by posting it as the form field
 * clientId.
 */
package com.orange.note.common.api;

import com.orange.note.net.response.NetResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface PushIdApi {

    @FormUrlEncoded
    @POST("/teacher-app/api/pushId/save")
    Observable<NetResponse<Object>> savePushId(@Field("clientId") String clientId);

}
