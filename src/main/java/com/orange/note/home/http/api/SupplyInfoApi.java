package com.orange.note.home.http.api;

import com.orange.note.net.ServiceFactory;
import com.orange.note.net.response.NetResponse;
import com.orange.note.net.transform.ResponseTransformer;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The name and subject a teacher gives after a first sign-in, on the gateway the profile screens
 * use to edit them (mine.http.request.UserInfoEditRequest), under the caller's service name.
 */
public class SupplyInfoApi {

    interface Api {
        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<Object>> bindSubject(@Field("teacherName") String name, @Field("subjectId") int subjectId, @Field("service") String service);
    }

    private final Api api = ServiceFactory.create(Api.class);

    public Observable<Object> bindSubject(String name, int subjectId, String service) {
        return api.bindSubject(name, subjectId, service).compose(new ResponseTransformer<NetResponse<Object>, Object>());
    }
}
