/*
 * Login choice screen. Phone login routes to its own page and closes this one. WeChat login sends
 * an auth request to the WeChat client, and the code comes back over RxBus as an intent with
 * action GET_WECHAT_LOGIN_CODE. The bus subscriber passes that code to LoginVM.wechatLogin, whose
 * result observer saves the token and cookie key, routes to a page for missing data if needed,
 * posts LOGIN_SUCCESS, and finishes. The loading indicator is shown when the request is sent and
 * again when the code arrives; it is cleared on resume, on every bus intent and on the login
 * result.
 */
package com.orange.note.home.ui.activity;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.base.BaseActivity;
import com.orange.note.common.AppConfig;
import com.orange.note.common.util.JsonUtils;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.common.RxBus;
import com.orange.note.home.R;
import com.orange.note.home.http.model.WechatLoginModel;
import com.orange.note.home.vm.LoginVM;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import rx.Subscriber;

@Route(path = "/home/login")
public class LoginActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Kept in a field so that onDestroy can detach the client created by the last WeChat login
     * attempt.
     */
    private IWXAPI wxApi;
    private LoginVM loginVM;

    @Override
    protected int getLayoutId() {
        return R.layout.home_activity_login;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.wechat_login)).setOnClickListener(this);
        ((TextView) findViewById(R.id.phone_login)).setOnClickListener(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginVM = ViewModelProviders.of(this).get(LoginVM.class);
        loginVM.wechatLoginResult.observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object result) {
                onLoginResult((Resource<WechatLoginModel>) result);
            }

            public void onLoginResult(@Nullable Resource<WechatLoginModel> result) {
                hideLoading();
                if(result == null){
                    return;
                }
                Throwable throwable = result.getError();
                if(throwable != null){
                    ToastUtils.showToast(LoginActivity.this, throwable.getMessage());
                    return;
                }
                WechatLoginModel loginModel = result.getData();
                // The token and cookie key are saved on every successful result, even when more
                // data is still required.
                AppConfig.put(AppConfig.LOGIN_TOKEN, loginModel.loginToken);
                AppConfig.put(AppConfig.COOKIE_KEY, loginModel.cookieKey);
                // A missing phone number takes priority; the subject page is opened only when no
                // phone is needed, and it receives the subject list as JSON.
                if(loginModel.needMobile){
                    ARouter.getInstance().build("/home/supply_phone").navigation();
                }else{
                    if(loginModel.needSubject){
                        // 到选择学科页面
                        ARouter.getInstance().build("/home/supply_info")
                                .withString("subjectList", JsonUtils.toJson(loginModel.subjectList))
                                .navigation();
                    }
                }
                // LOGIN_SUCCESS is posted and the screen closes on every successful result,
                // including those that routed on to a page for more data.
                RxBus.getInstance().post(new Intent("LOGIN_SUCCESS"));
                finish();
            }
        });
        // The subscription receives every Intent on the bus, including the LOGIN_SUCCESS this
        // activity posts itself.
        addSubscription(RxBus.getInstance().toObservable(Intent.class).subscribe(new Subscriber<Intent>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // An error ends the subscription, so later login codes would not be handled.
                hideLoading();
                e.printStackTrace();
            }

            public void handleIntent(Intent intent) {
                // Any bus intent hides the indicator, and it is shown again only when a login code
                // arrives.
                hideLoading();
                if("GET_WECHAT_LOGIN_CODE".equals(intent.getAction())){
                    showLoading();
                    String code = intent.getStringExtra("wechat_login_code");
                    loginVM.wechatLogin(code);
                }
            }

            @Override
            public void onNext(Intent intent) {
                handleIntent(intent);
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the indicator left by startWechatLogin each time the screen resumes, for example
        // after coming back from the WeChat client.
        hideLoading();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.wechat_login){
            startWechatLogin();
        }else if(id == R.id.phone_login){
            ARouter.getInstance().build("/home/phone_login").navigation();
            finish();
        }
    }

    private void startWechatLogin(){
        // A new client is created on each tap and replaces the field, so only the latest one is
        // detached in onDestroy.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // If WeChat is not installed, a toast is shown and no loading indicator is started.
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.showToast(this, "未安装微信客户端");
            return;
        }
        showLoading();
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The "wechat_login" suffix separates this request from the "wechat_bind" state used by
        // the web bind action.
        req.state = getPackageName() + "wechat_login";
        wxApi.sendReq(req);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is null when WeChat login was never started.
        if(wxApi != null) {
            wxApi.detach();
        }
    }
}
