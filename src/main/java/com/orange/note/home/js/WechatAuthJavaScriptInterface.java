/*
 * Handles the "wechatAuth" bridge action from a web page. If the stored config says WeChat is
 * already bound, it answers the page at once with success. Otherwise it asks the installed WeChat
 * client for an auth code with the userinfo scope. On the first action it also wires two
 * listeners: an RxBus subscription that turns a GET_WECHAT_BIND_CODE intent into a loading dialog
 * and a WebVM.wechatBind call, and an observer on WebVM.result that closes that dialog and reports
 * success or the error back to the page. Replies reach the page through callbackToH5 as a JSON
 * object with status and msg.
 */
package com.orange.note.home.js;

import android.app.Dialog;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.Intent;
import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.webkit.WebView;

import com.orange.note.common.BaseApp;
import com.orange.note.common.AppConfig;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.util.ProgressUtil;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.common.RxBus;
import com.orange.note.home.vm.WebVM;
import com.orange.note.jsbridge.annotation.JsAction;
import com.orange.note.jsbridge.JsBridgeHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import rx.functions.Func1;
import rx.Subscriber;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信授权绑定
 */
@Keep
@JsAction(name = "wechatAuth")
public class WechatAuthJavaScriptInterface extends JsBridgeHandler {

    private WebVM webVM;
    private Dialog dialog;
    /**
     * Set on the first registerEvent call so that later actions do not add a second observer and
     * bus subscription.
     */
    private boolean isRegister;

    @Override
    public void doActionEvent(final AppCompatActivity activity, final WebView webView, String action, String callbackId) {
        // Listeners are wired before the bound check, so they exist even if this first action
        // answers "already bound".
        registerEvent(activity, webView);
        if(AppConfig.getBoolean(AppConfig.WECHAT_BOUND)){
            callbackToH5(webView, callbackId, true, "已绑定");
        }else{
            String wechatAppId = "YOUR_WECHAT_APP_ID";
            IWXAPI api = WXAPIFactory.createWXAPI(BaseApp.get(), wechatAppId, true);
            api.registerApp(wechatAppId);
            // Without the WeChat client only a toast is shown and no callback is sent to the page.
            if (!api.isWXAppInstalled()) {
                ToastUtils.showToast(activity, "未安装微信客户端");
                return;
            }
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The "wechat_bind" suffix marks this request as a bind, as opposed to the
            // "wechat_login" state used by the login screen.
            req.state = activity.getPackageName() + "wechat_bind";
            api.sendReq(req);
        }
    }

    private void registerEvent(final AppCompatActivity activity, final WebView webView){
        if(isRegister){
            return;
        }
        isRegister = true;
        // The view model is scoped to the activity, and the observer uses the activity as its
        // lifecycle owner, so LiveData stops delivering once the activity is destroyed.
        webVM = ViewModelProviders.of(activity).get(WebVM.class);
        webVM.result.observe(activity, new Observer() {
            @Override
            public void onChanged(@Nullable Object result) {
                onBindResult((Resource<Object>) result);
            }

            public void onBindResult(@Nullable Resource<Object> result) {
                // The dialog is dismissed before the null check so that it is closed on every
                // path.
                ProgressUtil.dismissDialog(dialog);
                if(result == null){
                    return;
                }
                Throwable throwable = result.getError();
                if(throwable != null){
                    ToastUtils.showToast(activity, throwable.getMessage());
                    callbackToH5(webView, mCallbackId, false, throwable.getMessage());
                }else{
                    callbackToH5(webView, mCallbackId, true, "微信绑定成功");
                }
            }
        });
        // Only intents with action GET_WECHAT_BIND_CODE pass the filter, and map reduces each one
        // to its wechat_bind_code extra, which is null if the extra is absent.
        addSubscription(RxBus.getInstance().toObservable(Intent.class)
                .filter(new Func1<Intent, Boolean>() {
                    @Override
                    public Boolean call(Intent intent) {
                        return "GET_WECHAT_BIND_CODE".equals(intent.getAction());
                    }
                }).map(new Func1<Intent, String>() {
                    @Override
                    public String call(Intent intent) {
                        return intent.getStringExtra("wechat_bind_code");
                    }
                }).subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // After onError, Rx delivers no further events, so later bind codes would
                        // not be handled by this subscription.
                        callbackToH5(webView, mCallbackId, false, e.getMessage());
                    }

                    @Override
                    public void onNext(Object code) {
                        startBinding((String) code);
                    }

                    public void startBinding(String code){
                        // The dialog is kept in the field so that onBindResult can dismiss it when
                        // the bind result arrives.
                        dialog = ProgressUtil.createLoadingDialog(activity);
                        webVM.wechatBind(code);
                    }
                }));
    }

    /**
     * If building the JSON fails, the exception is only printed and the page receives no callback.
     */
    private void callbackToH5(WebView view, String callbackId, boolean status, String msg){
        try {
            JSONObject result = new JSONObject();
            result.put("status", status);
            result.put("msg", msg);
            onCallback(view, callbackId, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
