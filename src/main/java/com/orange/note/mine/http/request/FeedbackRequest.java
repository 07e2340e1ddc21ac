/*
 * Posts content and service as form fields to the JSON endpoint, with the payload unwrapped by
 * ResponseTransformer. Nothing is sent until the returned observable is subscribed, and the caller
 * picks the threads.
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
 * Sends the teacher's free-text feedback (service com.orange.note.feedback).
 */
public class FeedbackRequest {

    interface Api {
        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<Object>> submit(@Field("content") String content, @Field("service") String service);
    }

    /**
     * Built once per request object, on construction.
     */
    private final Api api = ServiceFactory.create(Api.class);

    public Observable<Object> submitFeedback(String content, String service) {
        return api.submit(content, service).compose(new ResponseTransformer<NetResponse<Object>, Object>());
    }
}
