/*
 * Runs the login, verification-code and teacher-profile requests. Every public method subscribes
 * one Rx source through addSubscription and maps onNext to Result2.success and onError to
 * Result2.failure on a LiveData reserved for that method, so observers tell the login paths apart
 * by which field fires. Methods share no state, and onCompleted never posts, so a source that
 * completes without emitting leaves its LiveData unchanged.
 */
package com.orange.note.home.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseViewModel;
import com.orange.note.common.arch.Result2;
import com.orange.note.home.api2.LoginApi;
import com.orange.note.home.http.model.LoginModel;
import com.orange.note.home.http.model.TeacherInfoModel;
import com.orange.note.home.http.model.TeacherRoleModel;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;

public class LoginViewModel extends BaseViewModel {
    /**
     * passwordLoginResult, verifyLoginResult, smsLoginResult and tokenLoginResult are filled by
     * loginWithPassword, loginWithCode, loginWithSms and loginWithToken respectively.
     */
    public MutableLiveData<Result2<LoginModel>> passwordLoginResult = new MutableLiveData<>();
    /**
     * captchaResult is filled by sendSmsCode through sendRegisterCode, and smsCodeResult by
     * sendPhoneCode through sendVerifyCode; pair them by method, not by name.
     */
    public MutableLiveData<Result2<Object>> captchaResult = new MutableLiveData<>();
    public MutableLiveData<Result2<Object>> smsCodeResult = new MutableLiveData<>();
    public MutableLiveData<Result2<LoginModel>> smsLoginResult = new MutableLiveData<>();
    public MutableLiveData<Result2<LoginModel>> verifyLoginResult = new MutableLiveData<>();
    public MutableLiveData<Result2<LoginModel>> tokenLoginResult = new MutableLiveData<>();
    /**
     * Receives a single value per startCountdown call, not one per second.
     */
    public MutableLiveData<Result2<Long>> countdownTick = new MutableLiveData<>();
    public MutableLiveData<Result2<TeacherInfoModel>> teacherInfo = new MutableLiveData<>();
    public MutableLiveData<Result2<List<TeacherRoleModel>>> teacherRoles = new MutableLiveData<>();

    /**
     * 发送验证码给手机
     */
    public void sendPhoneCode(String phone) {
        // postValue is used because the callbacks may arrive off the main thread; two results
        // posted before the main thread runs collapse into the last one.
        addSubscription(new LoginApi().sendVerifyCode(phone).subscribe(new Subscriber<Object>() {
            @Override
            public void onError(Throwable e) {
                smsCodeResult.postValue(Result2.failure(e));
            }

            @Override
            public void onNext(Object o) {
                smsCodeResult.postValue(Result2.success(o));
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    /**
     * 使用验证码登录系统
     */
    public void loginWithCode(final String mobile, String verifyCode) {
        addSubscription(new LoginApi().loginByVerifyCode(mobile, verifyCode).subscribe(new Subscriber<LoginModel>() {
            @Override
            public void onNext(LoginModel loginModel) {
                verifyLoginResult.postValue(Result2.success(loginModel));
            }

            @Override
            public void onError(Throwable e) {
                verifyLoginResult.postValue(Result2.failure(e));
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    /**
     * 使用token登录系统
     */
    public void loginWithToken(String token) {
        addSubscription(new LoginApi().loginByToken(token).subscribe(new Subscriber<LoginModel>() {
            @Override
            public void onNext(LoginModel loginModel) {
                tokenLoginResult.postValue(Result2.success(loginModel));
            }

            @Override
            public void onError(Throwable e) {
                tokenLoginResult.postValue(Result2.failure(e));
            }

            @Override
            public void onCompleted() {

            }
        }));
    }


    /**
     * 使用密码登录系统
     */
    public void loginWithPassword(String mobile, String password) {
        // Both credentials go to loginByPassword as given; nothing here trims them or checks for
        // empty values, so validation must happen before the call.
        addSubscription(new LoginApi().loginByPassword(mobile, password).subscribe(new Subscriber<LoginModel>() {
            @Override
            public void onNext(LoginModel loginModel) {
                passwordLoginResult.postValue(Result2.success(loginModel));
            }

            @Override
            public void onError(Throwable e) {
                passwordLoginResult.postValue(Result2.failure(e));
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    /**
     * 加载教师信息
     */
    public void loadTeacherInfo() {
        addSubscription(new LoginApi().getTeacherInfo().subscribe(new Subscriber<TeacherInfoModel>() {
            @Override
            public void onNext(TeacherInfoModel teacherInfoModel) {
                teacherInfo.postValue(Result2.success(teacherInfoModel));
            }

            @Override
            public void onError(Throwable e) {
                teacherInfo.postValue(Result2.failure(e));
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    public void loadTeacherRoles() {
        // Posts the role list.
        addSubscription(new LoginApi().getTeacherRoles().subscribe(new Subscriber<List<TeacherRoleModel>>() {
            @Override
            public void onNext(List<TeacherRoleModel> roles) {
                teacherRoles.postValue(Result2.success(roles));
            }

            @Override
            public void onError(Throwable e) {
                teacherRoles.postValue(Result2.failure(e));
            }

            @Override
            public void onCompleted() {
            }
        }));
    }

    /**
     * Same shape as sendPhoneCode but a different endpoint and target LiveData.
     */
    public void sendSmsCode(String phone) {
        addSubscription(new LoginApi().sendRegisterCode(phone).subscribe(new Subscriber<Object>() {
            @Override
            public void onError(Throwable e) {
                captchaResult.postValue(Result2.failure(e));
            }

            @Override
            public void onNext(Object o) {
                captchaResult.postValue(Result2.success(o));
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    /**
     * Observable.timer emits one 0L after time milliseconds and then completes, on RxJava's
     * computation scheduler by default, so startCountdown(60000) posts success(0L) once after 60
     * s. Each call starts an independent timer, so two calls post twice.
     */
    public void startCountdown(long time) {
        addSubscription(Observable.timer(time, TimeUnit.MILLISECONDS).subscribe(new Subscriber<Long>() {
            @Override
            public void onNext(Long aLong) {
                countdownTick.postValue(Result2.success(aLong));
            }

            @Override
            public void onError(Throwable e) {
                countdownTick.postValue(Result2.failure(e));
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    /**
     * loginBySms and loginByVerifyCode, used by loginWithCode, take the same mobile and code
     * arguments but are separate endpoints with separate result LiveData.
     */
    public void loginWithSms(String mobile, String verifyCode) {
        addSubscription(new LoginApi().loginBySms(mobile, verifyCode).subscribe(new Subscriber<LoginModel>() {
            @Override
            public void onNext(LoginModel loginModel) {
                smsLoginResult.postValue(Result2.success(loginModel));
            }

            @Override
            public void onError(Throwable e) {
                smsLoginResult.postValue(Result2.failure(e));
            }

            @Override
            public void onCompleted() {

            }
        }));
    }
}
