/*
 * Maps each login, code-sending and teacher-info call onto the LoginApi service interface from
 * ServiceFactory, passing the arguments through unchanged and applying ResponseTransformer to the
 * result. Several wrapper names differ from the endpoint they call, so the endpoint named in each
 * body is what actually runs.
 */
package com.orange.note.home.api2;

import com.orange.note.home.http.model.LoginModel;
import com.orange.note.home.http.model.TeacherInfoModel;
import com.orange.note.home.http.model.TeacherRoleModel;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

import java.util.List;

public class LoginApi {

    /**
     * loginBySms goes to bindWechatMobile, not to loginByMobile. loginByVerifyCode below is the
     * method that calls loginByMobile.
     */
    public rx.Observable<LoginModel> loginBySms(String phone, String verifyCode) {
        return ServiceFactory.create(com.orange.note.home.api.LoginApi.class).bindWechatMobile(phone, verifyCode).compose(new ResponseTransformer<>());
    }

    public rx.Observable<LoginModel> loginByVerifyCode(String phone, String verifyCode) {
        return ServiceFactory.create(com.orange.note.home.api.LoginApi.class).loginByMobile(phone, verifyCode).compose(new ResponseTransformer<>());
    }

    /**
     * The token is handed to loginByOneKey as it is.
     */
    public rx.Observable<LoginModel> loginByToken(String token) {
        return ServiceFactory.create(com.orange.note.home.api.LoginApi.class).loginByOneKey(token).compose(new ResponseTransformer<>());
    }

    public rx.Observable<LoginModel> loginByPassword(String mobile, String password) {
        return ServiceFactory.create(com.orange.note.home.api.LoginApi.class).loginByPassword(mobile, password).compose(new ResponseTransformer<>());
    }

    public rx.Observable<List<TeacherRoleModel>> getTeacherRoles() {
        return ServiceFactory.create(com.orange.note.home.api.LoginApi.class).getTeacherRoles().compose(new ResponseTransformer<>());
    }

    /**
     * sendVerifyCode requests sendBindCode, while sendRegisterCode requests sendLoginCode. Both
     * results are typed Object, so callers get no typed payload.
     */
    public rx.Observable<Object> sendVerifyCode(String phone) {
        return ServiceFactory.create(com.orange.note.home.api.LoginApi.class).sendBindCode(phone).compose(new ResponseTransformer<>());
    }

    public rx.Observable<Object> sendRegisterCode(String phone) {
        return ServiceFactory.create(com.orange.note.home.api.LoginApi.class).sendLoginCode(phone).compose(new ResponseTransformer<>());
    }

    public rx.Observable<TeacherInfoModel> getTeacherInfo() {
        return ServiceFactory.create(com.orange.note.home.api.LoginApi.class).getTeacherInfo().compose(new ResponseTransformer<>());
    }

    /**
     * The code is given to loginByWechat.
     */
    public rx.Observable<LoginModel> loginByQrCode(String code) {
        return ServiceFactory.create(com.orange.note.home.api.LoginApi.class).loginByWechat(code).compose(new ResponseTransformer<>());
    }
}
