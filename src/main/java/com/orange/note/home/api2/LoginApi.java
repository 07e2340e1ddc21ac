package com.orange.note.home.api2;

import com.orange.note.home.http.model.LoginModel;
import com.orange.note.home.http.model.TeacherInfoModel;
import com.orange.note.home.http.model.TeacherRoleModel;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

import java.util.List;

/**
 * Several wrappers map to service calls with different names. SMS login goes through
 * bindWechatMobile, QR-code login goes to loginByWechat, and the two code senders go to
 * sendBindCode and sendLoginCode.
 */
public class LoginApi {

    public q.g_2<LoginModel> loginBySms(String phone, String verifyCode) {
        return ServiceFactory.create(com.orange.note.home.data.api.LoginApi.class).bindWechatMobile(phone, verifyCode).r0(new ResponseTransformer<>());
    }

    /**
     * Unlike loginBySms, this one goes to loginByMobile.
     */
    public q.g_2<LoginModel> loginByVerifyCode(String phone, String verifyCode) {
        return ServiceFactory.create(com.orange.note.home.data.api.LoginApi.class).loginByMobile(phone, verifyCode).r0(new ResponseTransformer<>());
    }

    /**
     * The token is passed to loginByOneKey unchanged.
     */
    public q.g_2<LoginModel> loginByToken(String token) {
        return ServiceFactory.create(com.orange.note.home.data.api.LoginApi.class).loginByOneKey(token).r0(new ResponseTransformer<>());
    }

    public q.g_2<LoginModel> loginByPassword(String mobile, String password) {
        return ServiceFactory.create(com.orange.note.home.data.api.LoginApi.class).loginByPassword(mobile, password).r0(new ResponseTransformer<>());
    }

    public q.g_2<List<TeacherRoleModel>> getTeacherRoles() {
        return ServiceFactory.create(com.orange.note.home.data.api.LoginApi.class).getTeacherRoles().r0(new ResponseTransformer<>());
    }

    public q.g_2<Object> sendVerifyCode(String phone) {
        return ServiceFactory.create(com.orange.note.home.data.api.LoginApi.class).sendBindCode(phone).r0(new ResponseTransformer<>());
    }

    public q.g_2<Object> sendRegisterCode(String phone) {
        return ServiceFactory.create(com.orange.note.home.data.api.LoginApi.class).sendLoginCode(phone).r0(new ResponseTransformer<>());
    }

    public q.g_2<TeacherInfoModel> getTeacherInfo() {
        return ServiceFactory.create(com.orange.note.home.data.api.LoginApi.class).getTeacherInfo().r0(new ResponseTransformer<>());
    }

    public q.g_2<LoginModel> loginByQrCode(String code) {
        return ServiceFactory.create(com.orange.note.home.data.api.LoginApi.class).loginByWechat(code).r0(new ResponseTransformer<>());
    }
}
