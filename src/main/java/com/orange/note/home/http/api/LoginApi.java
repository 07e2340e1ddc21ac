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
 * (home.api.LoginApi, which serves all but the WeChat login answered as WechatLoginModel).
 * The service names the callers pass are the old gateway's and are not sent;
 * the WeChat account a phone is bound to is the one this session signed in with.
 */
public class LoginApi {

    interface Api {
        @FormUrlEncoded
        @POST("/teacher-app/api/login/wechat")
        Observable<NetResponse<WechatLoginModel>> wechatLogin(@Field("code") String code);
    }

    private final Api api = ServiceFactory.create(Api.class);
    private final com.orange.note.home.api.LoginApi loginApi = ServiceFactory.create(com.orange.note.home.api.LoginApi.class);

    public Observable<WechatLoginModel> wechatLogin(String code, String service) {
        return api.wechatLogin(code).compose(new ResponseTransformer<NetResponse<WechatLoginModel>, WechatLoginModel>());
    }

    public Observable<Object> sendMsgCode(String mobile, String service) {
        return loginApi.sendLoginCode(mobile).compose(new ResponseTransformer<NetResponse<Object>, Object>());
    }

    public Observable<LoginModel> loginAndBindMobile(String mobile, String authValidCode, String code, String service) {
        return loginApi.bindWechatMobile(mobile, authValidCode).compose(new ResponseTransformer<NetResponse<LoginModel>, LoginModel>());
    }

    public Observable<LoginModel> loginAndRegMobile(String mobile, String authValidCode, String service) {
        return loginApi.loginByMobile(mobile, authValidCode).compose(new ResponseTransformer<NetResponse<LoginModel>, LoginModel>());
    }
}
