/*
 * Fetches the teacher's profile with a form-encoded POST to the shared JSON endpoint. The service
 * name is its only field, and the reply is converted from the response envelope to the profile
 * model.
 */
package com.orange.note.mine.http.request;

import com.orange.note.net.ServiceFactory;
import com.orange.note.net.response.NetResponse;
import com.orange.note.net.transform.ResponseTransformer;
import com.orange.note.mine.http.model.UserInfoModel;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The profile: name, subject, the subject list and the VIP days left (service com.orange.note.teacher.query.userinfo).
 */
public class UserInfoRequest {

    interface Api {
        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<UserInfoModel>> query(@Field("service") String service);
    }

    private final Api api = ServiceFactory.create(Api.class);

    public Observable<UserInfoModel> queryUserInfo(String service) {
        // compose turns the stream of NetResponse<UserInfoModel> envelopes into a stream of
        // UserInfoModel, so callers never see the envelope.
        return api.query(service).compose(new ResponseTransformer<NetResponse<UserInfoModel>, UserInfoModel>());
    }
}
