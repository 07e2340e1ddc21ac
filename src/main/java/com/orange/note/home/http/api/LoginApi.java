package com.orange.note.home.http.api;

import com.orange.note.home.http.model.LoginModel;
import com.orange.note.home.http.model.WechatLoginModel;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.response.NetResponse;
import com.orange.note.net.transform.ResponseTransformer;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The older login screens' requests, on the sign-in endpoints the newer screens use
 * (home.api.LoginApi). The service names the callers pass are the old gateway's and are not sent;
 * the WeChat account a phone is bound to is the one this session signed in with.
 */
public class LoginApi {

    interface Api {
        @FormUrlEncoded
        @POST("/teacher-app/api/login/wechat")
        Observable<NetResponse<WechatLoginModel>> wechatLogin(@Field("code") String code);

        @FormUrlEncoded
        @POST("/teacher-app/api/login/sendcode")
        Observable<NetResponse<Object>> sendMsgCode(@Field("mobile") String mobile);

        @FormUrlEncoded
        @POST("/teacher-app/api/login/wechat/bindmobile")
        Observable<NetResponse<LoginModel>> bindMobile(@Field("mobile") String mobile, @Field("code") String authValidCode);

        @FormUrlEncoded
        @POST("/teacher-app/api/login/mobile")
        Observable<NetResponse<LoginModel>> loginByMobile(@Field("mobile") String mobile, @Field("code") String authValidCode);
    }

    private final Api api = ServiceFactory.create(Api.class);

    public Observable<WechatLoginModel> wechatLogin(String code, String service) {
        return api.wechatLogin(code).compose(new ResponseTransformer<NetResponse<WechatLoginModel>, WechatLoginModel>());
    }

    public Observable<Object> sendMsgCode(String mobile, String service) {
        return api.sendMsgCode(mobile).compose(new ResponseTransformer<NetResponse<Object>, Object>());
    }

    public Observable<LoginModel> loginAndBindMobile(String mobile, String authValidCode, String code, String service) {
        return api.bindMobile(mobile, authValidCode).compose(new ResponseTransformer<NetResponse<LoginModel>, LoginModel>());
    }

    public Observable<LoginModel> loginAndRegMobile(String mobile, String authValidCode, String service) {
        return api.loginByMobile(mobile, authValidCode).compose(new ResponseTransformer<NetResponse<LoginModel>, LoginModel>());
    }
}
