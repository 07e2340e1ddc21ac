/*
 * Login screen where the user enters a phone number and SMS code. Both buttons share one click
 * handler, which checks that the phone is non-empty and 11 characters long before asking the
 * LoginViewModel to send a code or log in. Results come back through two LiveData observers
 * registered in onCreate. A successful code request starts a 60-second countdown on the button. A
 * successful login saves teacher info and then routes by stored unit type, while API error 5103
 * sends the user to unit selection with the returned unit list.
 */
package com.orange.note.home.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.common.AppSettings;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.base.BaseTitleActivity;
import com.orange.note.common.util.SchedulerTransformers;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.home.HomeInfoPrefs;
import com.orange.note.home.R;
import com.orange.note.home.http.model.LoginModel;
import com.orange.note.home.viewmodel.LoginViewModel;
import com.orange.note.net.exception.ApiException;
import com.orange.note.singleclick.SingleClick;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;

@Route(path = "/home/supply_phone")
public class SupplyPhoneActivity extends BaseTitleActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    /**
     * Kept as a field because the countdown subscriber updates its text, colour and clickability
     * on every tick.
     */
    private TextView verifyButton;
    /**
     * Assigned in onCreate; onClick depends on it being set.
     */
    private LoginViewModel viewModel;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        phoneEdit = findViewById(R.id.et_phone);
        verifyCodeEdit = findViewById(R.id.et_verify);
        verifyButton = findViewById(R.id.tv_verify);
        TextView registerButton = findViewById(R.id.tv_register);
        verifyButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        viewModel.smsCodeResult.observe(this, new Observer<Result2<Object>>() {
            @Override
            public void onChanged(@Nullable Result2<Object> liveResult) {
                // hideLoading runs before the null check, so the loading state shown by onClick is
                // cleared for every emission.
                hideLoading();
                if (liveResult == null) {
                    return;
                }
                Throwable error = liveResult.getError();
                if (error != null) {
                    ToastUtils.showMessage(SupplyPhoneActivity.this, error.getMessage());
                } else {
                    // The countdown starts only when no error came back; after a failure the
                    // button stays clickable for a retry.
                    startCountdown();
                }
            }
        });
        viewModel.smsLoginResult.observe(this, new Observer<Result2<LoginModel>>() {
            @Override
            public void onChanged(@Nullable Result2<LoginModel> liveResult) {
                hideLoading();
                if (liveResult == null) {
                    return;
                }
                Throwable error = liveResult.getError();
                if (error != null) {
                    // For code 5103 the exception content is cast to LoginModel, and its unitList
                    // is passed as the "unitList" parcelable extra before this screen finishes.
                    // Other API codes and non-API errors fall through to a toast of the message.
                    if (error instanceof ApiException) {
                        ApiException apiException = (ApiException) error;
                        // 5103：需先选择单位
                        if (apiException.errCode == 5103) {
                            ARouter.getInstance().build("/home/select_unit")
                                    .withParcelableArrayList("unitList", ((LoginModel) apiException.content).unitList)
                                    .navigation();
                            finish();
                            return;
                        }
                    }
                    ToastUtils.showMessage(SupplyPhoneActivity.this, error.getMessage());
                    return;
                }
                // When no error is present, the data is used without a null check.
                LoginModel loginModel = liveResult.getData();
                // Routing happens inside the callback given to saveTeacherInfo, so unit_type is
                // read only after that call signals it is done.
                HomeInfoPrefs.INSTANCE.saveTeacherInfo(loginModel.teacher, () -> {
                    // Same rule as the splash screen: a missing value reads as 0, 2 opens
                    // /home/xiaocheng, and any other value opens /home/home_page.
                    int unitType = AppSettings.getIntOrDefault("unit_type", 0);
                    if (unitType == 2) {
                        // 单位类型为 2
                        ARouter.getInstance().build("/home/xiaocheng")
                                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .navigation();
                    } else {
                        // 其他单位类型
                        ARouter.getInstance().build("/home/home_page")
                                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .navigation();
                    }
                    finish();
                });
            }
        });
    }

    @Override
    public int getLayoutId2() {
        return R.layout.home_activity_supply_phone;
    }

    @Override
    public String getTitleText() {
        // An empty title leaves the title bar without text.
        return "";
    }

    // 60 秒倒计时，结束后恢复获取验证码按钮
    private void startCountdown() {
        // interval(0, 1 s) emits immediately and then every second; take(61) keeps ticks 0 to 60,
        // and map turns them into 60 down to 0. For example, tick 0 shows 60 and tick 60 shows 0,
        // then onCompleted restores the button about 60 seconds later. ioToMainTransformer
        // delivers the updates where the views can be touched.
        addSubscription(Observable.interval(0, 1, TimeUnit.SECONDS).take(61)
                .map(new rx.functions.Func1<Long, Long>() {
                    @Override
                    public Long call(Long tick) {
                        return 60 - tick;
                    }
                }).compose(SchedulerTransformers.<Long>ioToMainTransformer())
                .subscribe(new Subscriber<Long>() {
                        @Override
                        public void onNext(Long second) {
                            // Clickability is switched off on each tick so the code cannot be
                            // requested again during the countdown; onCompleted or onError
                            // switches it back on.
                            verifyButton.setClickable(false);
                            verifyButton.setText(getString(R.string.home_verify_code_second, second));
                            verifyButton.setTextColor(androidx.core.content.ContextCompat.getColor(SupplyPhoneActivity.this, R.color.common_grey));
                        }

                        @Override
                        public void onError(Throwable t) {
                            t.printStackTrace();
                            ToastUtils.showMessage(SupplyPhoneActivity.this, t.getMessage());
                            // Error handling restores the button exactly as completion does, so a
                            // failed timer never leaves it disabled.
                            verifyButton.setClickable(true);
                            verifyButton.setTextColor(androidx.core.content.ContextCompat.getColor(SupplyPhoneActivity.this, R.color.common_theme_color));
                            verifyButton.setText(getString(R.string.home_get_verify));
                        }

                        @Override
                        public void onCompleted() {
                            verifyButton.setClickable(true);
                            verifyButton.setTextColor(androidx.core.content.ContextCompat.getColor(SupplyPhoneActivity.this, R.color.common_theme_color));
                            verifyButton.setText(getString(R.string.home_get_verify));
                        }
                    })
        );
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        // The phone checks run before the button check, so both buttons need a valid phone. For
        // example, a 10-character entry gets the format toast. Only the length is checked, not
        // whether the characters are digits.
        int id = v.getId();
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showMessage(this, "请输入手机号");
            return;
        }
        if (phone.length() != 11) {
            ToastUtils.showMessage(this, "手机号格式有误");
            return;
        }
        if (id == R.id.tv_verify) {
            // showLoading is paired with the hideLoading calls in the observers above.
            showLoading();
            viewModel.sendPhoneCode(phone);
        } else if (id == R.id.tv_register) {
            // The code is only checked for being non-empty before the login request.
            String verifyCode = verifyCodeEdit.getText().toString();
            if (TextUtils.isEmpty(verifyCode)) {
                ToastUtils.showMessage(this, "请输入验证码");
                return;
            }
            showLoading();
            viewModel.loginWithSms(phone, verifyCode);
        }
    }
}
