/*
 * Drives the teacher sign-in flows: WeChat login with a code, sending a verification code to a
 * mobile number, logging in while binding a mobile, and logging in or registering by mobile. Every
 * method makes one LoginApi call, registers it through addSubscription, and turns onNext or
 * onError into a success or error Resource on the LiveData the screen watches; onCompleted adds
 * nothing.
 */
package com.orange.note.home.vm;

import androidx.lifecycle.MutableLiveData;
import android.util.Pair;

import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.home.http.api.LoginApi;
import com.orange.note.home.http.model.LoginModel;
import com.orange.note.home.http.model.WechatLoginModel;

import rx.Subscriber;

public class LoginVM extends BaseVM {
    /**
     * 微信登录返回结果
     */
    public MutableLiveData<Resource<WechatLoginModel>> wechatLoginResult = new MutableLiveData<>();

    /**
     * 获取验证码发送结果
     */
    public MutableLiveData<Resource<Object>> sendCodeResult = new MutableLiveData<>();

    /**
     * 使用手机号验证码登录，
     */
    public MutableLiveData<Resource<LoginModel>> loginResult = new MutableLiveData<>();

    /**
     * 使用手机号验证码登录，
     * 判断账户未注册则注册一个老师账户
     */
    public MutableLiveData<Resource<Pair<LoginModel, String>>> loginAndRegResult = new MutableLiveData<>();

    /**
     * 微信登录
     */
    public void wechatLogin(String code) {
        // The code string is passed unchanged to LoginApi with a fixed method string, and the
        // returned model goes to wechatLoginResult.
        addSubscription(new LoginApi()
                .wechatLogin(code, "com.orange.note.teacher.login.wechatlogin")
                .subscribe(new Subscriber<WechatLoginModel>() {
                    @Override
                    public void onNext(WechatLoginModel model) {
                        wechatLoginResult.setValue(Resource.success(model));
                    }

                    @Override
                    public void onError(Throwable e) {
                        wechatLoginResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

    /**
     * 发送验证码
     *
     * @param mobile mobile
     */
    public void sendMsgCode(String mobile) {
        // Only success or failure matters here; the reply is typed Object and forwarded as is.
        addSubscription(new LoginApi()
                .sendMsgCode(mobile, "com.orange.note.teacher.send.msgcode")
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onNext(Object result) {
                        sendCodeResult.setValue(Resource.success(result));
                    }

                    @Override
                    public void onError(Throwable e) {
                        sendCodeResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

    /**
     * 绑定微信和手机
     *
     * @param mobile        手机
     * @param authValidCode 验证码
     */
    public void loginAndBindMobile(String mobile, String authValidCode, String code) {
        // The result goes to loginResult, not loginAndRegResult, so a screen watching only
        // loginAndRegResult does not see it.
        addSubscription(new LoginApi()
                .loginAndBindMobile(mobile, authValidCode, code, "com.orange.note.teacher.login.loginandbind.mobile")
                .subscribe(new Subscriber<LoginModel>() {
                    @Override
                    public void onNext(LoginModel model) {
                        // No Pair is built here, so an observer of loginResult cannot tell which
                        // mobile was bound.
                        loginResult.setValue(Resource.success(model));
                    }

                    @Override
                    public void onError(Throwable e) {
                        loginResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

    /**
     * 手机号注册，未注册则注册一个老师账户
     *
     * @param mobile        手机
     * @param authValidCode 验证码
     */
    public void loginAndRegMobile(String mobile, String authValidCode) {
        // mobile is captured and paired with the LoginModel, so for mobile m the observer receives
        // Pair(model, m) and knows which number was used without storing it elsewhere.
        addSubscription(new LoginApi()
                .loginAndRegMobile(mobile, authValidCode, "com.orange.note.teacher.login.loginandreg.mobile")
                .subscribe(new Subscriber<LoginModel>() {
                    @Override
                    public void onNext(LoginModel model) {
                        loginAndRegResult.setValue(Resource.success(new Pair<>(model, mobile)));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure no mobile is attached; only the throwable is carried.
                        loginAndRegResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void onCompleted() {
                    }
                }));
    }
}
