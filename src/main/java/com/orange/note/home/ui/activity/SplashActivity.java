/*
 * Shows the splash screen with the app version, then decides where the user goes next. onCreate
 * observes the activity-scoped LoginViewModel's countdown and teacher-info results. A logged-in
 * user with no stored unit_type first has teacher info loaded, and a 500 ms countdown starts once
 * it arrives; everyone else gets a 2000 ms countdown straight away. Each countdown emission runs
 * navigateNext: if privacy consent is missing it shows a dialog, otherwise it routes by login
 * state and unit type. A bus subscription closes the splash when an intent with the action
 * "loginAuthActivity_resume" is posted.
 */
package com.orange.note.home.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.common.AppSettings;
import com.orange.note.common.BaseApp;
import com.orange.note.common.RxBus;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.base.BaseActivity;
import com.orange.note.common.util.AppInfo;
import com.orange.note.home.R;
import com.orange.note.home.http.model.TeacherInfoModel;
import com.orange.note.home.viewmodel.LoginViewModel;
import com.orange.note.home.widget.SplashPrivacyDialog;
import com.orange.note.login.OneKeyLogin;

import kotlin.Unit;

import rx.Subscriber;

/**
 * 启动页面
 */
@Route(path = "/home/splash")
public class SplashActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.home_activity_splash;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        TextView versionTv = findViewById(R.id.tv_version);
        String version = "Version " + AppInfo.getVersionName(this);
        versionTv.setText(version);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both observers are bound to this activity's lifecycle, so their callbacks stop once it
        // is destroyed.
        LoginViewModel viewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        viewModel.countdownTick.observe(this, this::navigateNext);
        viewModel.teacherInfo.observe(this, teacherModelResult -> onTeacherInfoLoaded(viewModel, teacherModelResult));
        // The one-key login page is preloaded only after consent; before consent, OneKeyLogin is
        // first initialised in checkLogin.
        if (AppSettings.getBoolean("already_read_privacy")) {
            OneKeyLogin.INSTANCE.preloadLoginPage(2000);
        }
        // getInt is compared with null, so an unset unit_type counts as missing. Once a value is
        // stored, later launches skip the fetch and use the 2000 ms countdown.
        if (AppSettings.getBoolean("IS_LOGIN") && AppSettings.getInt("unit_type") == null) {
            viewModel.loadTeacherInfo();
        } else {
            viewModel.startCountdown(2000);
        }
        registerLoginReceiver();
    }

    /**
     * Runs for every teacherInfo result. The countdown starts whether or not data arrived, so a
     * failed load still navigates, and navigateNext then falls back to unit_type 0.
     */
    private void onTeacherInfoLoaded(LoginViewModel viewModel, Result2<TeacherInfoModel> liveResult) {
        hideLoading();
        if (liveResult.getData() != null) {
            try {
                AppSettings.putInt("unit_type", liveResult.getData().teacher.unitType);
            } catch (Exception e) {
                // 教师信息不完整时忽略
            }
        }
        viewModel.startCountdown(500);
    }

    private void registerLoginReceiver() {
        // The subscription goes into the activity's subscription list through addSubscription
        // rather than being held in a field.
        addSubscription(RxBus.getInstance().observeEvent(Intent.class).subscribe(new Subscriber<Intent>() {
            @Override
            public void onNext(Intent intent) {
                // navigateNext and checkLogin do not finish the splash on the one-key path, so
                // this event is what ends it there.
                if ("loginAuthActivity_resume".equals(intent.getAction())) {
                    finish();
                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }
        }));
    }

    /**
     * The emitted countdown value is ignored; any emission triggers routing, and the privacy gate
     * comes before the login check.
     */
    private void navigateNext(Result2<Long> result) {
        boolean isAgree = AppSettings.getBoolean("already_read_privacy");
        if (!isAgree) {
            SplashPrivacyDialog dialog = new SplashPrivacyDialog(this);
            dialog.setConfirmCallback(this::proceedAfterPrivacy);
            dialog.setCancelCallback(this::exitAfterPrivacy);
            dialog.show();
            return;
        }
        boolean isLogin = AppSettings.getBoolean("IS_LOGIN");
        if (isLogin) {
            // A missing unit_type reads as 0. For example, a stored 2 goes to /home/xiaocheng,
            // while 1 or unset goes to /home/home_page. NEW_TASK with CLEAR_TASK clears the back
            // stack, so Back cannot return here.
            int unitType = AppSettings.getIntOrDefault("unit_type", 0);
            if (unitType == 2) {
                // 登录状态：单位类型为 2
                ARouter.getInstance().build("/home/xiaocheng")
                        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .navigation();
            } else {
                // 登录状态：其他单位类型
                ARouter.getInstance().build("/home/home_page")
                        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .navigation();
            }
            finish();
        } else {
            OneKeyLogin oneKeyLogin = OneKeyLogin.INSTANCE;
            // This branch leaves the splash open while the token is fetched; the bus event
            // registered in registerLoginReceiver closes it.
            if (oneKeyLogin.isEnvAvailable()) {
                // 未登录状态，一键登录验证手机号
                oneKeyLogin.fetchLoginToken(this, 5000);
            } else {
                // 未登录状态 跳转原始短信登录页面
                ARouter.getInstance().build("/home/phone_login").navigation();
                finish();
            }
        }
    }

    /**
     * Returns Unit so it can be passed as a Kotlin-typed dialog callback.
     */
    private Unit exitAfterPrivacy() {
        finish();
        return null;
    }

    private Unit proceedAfterPrivacy() {
        checkLogin();
        return null;
    }

    /**
     * Saves consent first, so later launches skip the dialog and preload the login page. It
     * initialises one-key login and deferred services only after consent, then follows the same
     * logged-out routing as navigateNext.
     */
    private void checkLogin() {
        AppSettings.putBoolean("already_read_privacy", true);
        OneKeyLogin oneKeyLogin = OneKeyLogin.INSTANCE;
        oneKeyLogin.init(BaseApp.getInstance(), "YOUR_ONE_KEY_LOGIN_SECRET");
        BaseApp.getInstance().initDeferredServices();
        if (oneKeyLogin.isEnvAvailable()) {
            // 一键登录验证手机号
            oneKeyLogin.fetchLoginToken(this, 5000);
        } else {
            // 跳转原始短信登录页面
            ARouter.getInstance().build("/home/phone_login").navigation();
            finish();
        }
    }
}
