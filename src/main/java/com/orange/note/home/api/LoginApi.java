/*
 * Retrofit declarations for signing in and for reading teacher info and roles. The mobile-code,
 * password, one-key, WeChat and WeChat-bind routes all return a LoginModel, the two code senders
 * return untyped payloads, and the info and role queries take no parameters. Every method is a
 * POST delivering NetResponse through an RxJava Observable.
 */
package com.orange.note.home.api;

import com.orange.note.home.http.model.LoginModel;
import com.orange.note.home.http.model.TeacherInfoModel;
import com.orange.note.home.http.model.TeacherRoleModel;
import com.orange.note.net.response.NetResponse;

import java.util.List;

import rx.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 登录接口
 */
public interface LoginApi {
    /**
     * 手机号登录
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/login/mobile")
    Observable<NetResponse<LoginModel>> loginByMobile(@Field("mobile") String mobile, @Field("code") String captchas);


    /**
     * 微信登录
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/login/wechat")
    Observable<NetResponse<LoginModel>> loginByWechat(@Field("code") String code);

    /**
     * 获取身份信息
     */
    @POST("/teacher-app/api/common/teacher/info")
    Observable<NetResponse<TeacherInfoModel>> getTeacherInfo();

    /**
     * Both values are form fields; either one left null is omitted from the body.
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/login/password")
    Observable<NetResponse<LoginModel>> loginByPassword(@Field("mobile") String mobile, @Field("password") String password);

    /**
     * Only a single accessToken field is sent; the result shares LoginModel with the other sign-in
     * methods.
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/login/onekey")
    Observable<NetResponse<LoginModel>> loginByOneKey(@Field("accessToken") String accessToken);

    /**
     * Sends only the mobile field and returns an untyped payload; sendBindCode posts the same
     * field to a separate bind path.
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/login/sendcode")
    Observable<NetResponse<Object>> sendLoginCode(@Field("mobile") String mobile);

    /**
     * Takes the same mobile and code fields as loginByMobile but posts to the WeChat bind path,
     * and also yields a LoginModel.
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/login/wechat/bindmobile")
    Observable<NetResponse<LoginModel>> bindWechatMobile(@Field("mobile") String mobile, @Field("code") String captchas);


    /**
     * 微信登录绑定发送验证码
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/login/bind/sendcode")
    Observable<NetResponse<Object>> sendBindCode(@Field("mobile") String mobile);


    /**
     * 获取用户角色
     */
    @POST("/teacher-app/api/teacher/role/list")
    Observable<NetResponse<List<TeacherRoleModel>>> getTeacherRoles();

}
