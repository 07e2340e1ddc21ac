/*
 * Posts mobile, authCode and service as form fields to the JSON endpoint and returns the payload
 * unwrapped by ResponseTransformer. The Retrofit observable sends nothing until a caller
 * subscribes. No scheduler is set here, so the caller chooses the threads.
 */
package com.orange.note.mine.http.request;

import com.orange.note.net.ServiceFactory;
import com.orange.note.net.response.NetResponse;
import com.orange.note.net.transform.ResponseTransformer;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Checks an SMS code for the signed-in phone (service com.orange.note.valid.authCode).
 */
public class AuthCodeRequest {

    interface Api {
        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<Object>> valid(@Field("mobile") String mobile, @Field("authCode") String authCode,
                                              @Field("service") String service);
    }

    private final Api api = ServiceFactory.create(Api.class);

    public Observable<Object> validAuthCode(String mobile, String authCode, String service) {
        return api.valid(mobile, authCode, service).compose(new ResponseTransformer<NetResponse<Object>, Object>());
    }
}
