/*
 * Launches a payment from a signature that the page supplies. For "alipay", the sign content goes
 * to PaymentLauncher unchanged. For any other method, it is parsed as JSON and its seven wxpay
 * fields fill a WxPayRequest. The outcome comes back through a BUY_AUTH_RESULT intent on RxBus,
 * which the first call subscribes to.
 */
package com.orange.note.home.js;

import android.content.Intent;
import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import android.webkit.WebView;

import com.orange.note.common.RxBus;
import com.orange.note.home.pay.PaymentLauncher;
import com.orange.note.home.pay.WxPayRequest;
import com.orange.note.jsbridge.JsBridgeHandler;
import com.orange.note.jsbridge.annotation.JsAction;

import rx.Subscriber;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
@JsAction(value = "payWithSign")
public class PayWithSignJavaScriptInterface extends JsBridgeHandler {

    /**
     * Keeps later calls from adding a second RxBus subscription.
     */
    private boolean isRegister;

    @Override
    public void doActionEvent(AppCompatActivity activity, WebView webView, String data, String mCallbackId) {
        registerEvent(webView);
        try {
            JSONObject jsonObject = new JSONObject(data);
            String payMethod = jsonObject.getString("paymethod");
            String signContent = jsonObject.getString("signContent");
            if ("alipay".equals(payMethod)) {
                PaymentLauncher.launchAlipay(activity, signContent);
            } else {
                // signContent is itself a JSON string, so any missing wxpay key throws and is
                // handled by the catch below.
                JSONObject signjson = new JSONObject(signContent);
                WxPayRequest wxPayRequest = new WxPayRequest();
                wxPayRequest.appId = signjson.getString("wxpayAppId");
                wxPayRequest.partnerId = signjson.getString("wxpayPartnerId");
                wxPayRequest.prepayId = signjson.getString("wxpayPrepayId");
                wxPayRequest.packageValue = signjson.getString("wxpayPackageValue");
                wxPayRequest.nonceStr = signjson.getString("wxpayNonceStr");
                wxPayRequest.timeStamp = signjson.getString("wxpayTimeStamp");
                wxPayRequest.sign = signjson.getString("wxpaySign");

                PaymentLauncher.launchWxPay(activity, wxPayRequest);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure reports status "1" at once. The subscription made by registerEvent
            // stays in place for later calls.
            callbackToH5(webView, mCallbackId, false);
        }
    }

    private void registerEvent(final WebView webView) {
        if (!isRegister) {
            isRegister = true;
            addSubscription(RxBus.getInstance().toObservable(Intent.class)
                    .subscribe(new Subscriber<Intent>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Intent intent) {
                            // Unlike the student-info handler, this subscriber does not
                            // unsubscribe itself, so each later BUY_AUTH_RESULT intent is answered
                            // again.
                            if ("BUY_AUTH_RESULT".equals(intent.getAction())) {
                                boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
                                callbackToH5(webView, mCallbackId, isSuccess);
                            }
                        }
                    }));
        }
    }

    private void callbackToH5(WebView webView, String mCallbackId, boolean status) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Same payload as the pay handler: the string "0" or "1" plus cbId.
            jsonObject.put("status", status ? "0" : "1");
            jsonObject.put("cbId", mCallbackId);
            onCallback(webView, mCallbackId, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
