/*
 * Starts a purchase from the page. The price, product and method go to WebVM.buy. The
 * authorization that comes back through buyAuthLiveData launches either the alipay flow or a
 * WeChat payment request. The first call binds the view model and both observers to the activity,
 * and later calls reuse them. The payment outcome reaches the page from a BUY_AUTH_RESULT intent
 * on RxBus, while a failed authorization shows a toast and reports failure at once.
 */
package com.orange.note.home.js;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.Intent;
import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.webkit.WebView;

import com.orange.note.common.RxBus;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.home.http.model.BuyAuthModel;
import com.orange.note.home.pay.PaymentLauncher;
import com.orange.note.home.pay.WxPayRequest;
import com.orange.note.home.vm.WebVM;
import com.orange.note.jsbridge.JsBridgeHandler;
import com.orange.note.jsbridge.annotation.JsAction;

import rx.Subscriber;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
@JsAction(value = "pay")
public class PayJavaScriptInterface extends JsBridgeHandler {

    /**
     * Set on the first call, so the view model lookup and both observers are created once per
     * handler instance.
     */
    private volatile boolean isRegister = false;
    /**
     * Scoped to the activity through ViewModelProviders, so it is shared with other code in that
     * activity that asks for WebVM.
     */
    private WebVM webVM;

    @Override
    public void doActionEvent(AppCompatActivity activity, WebView webView, String data, String mCallbackId) {
        // Setup must come first, because webVM stays null until registerEvent runs and buy's
        // result is handled by the observer added there.
        registerEvent(webView, activity);
        try {
            JSONObject jsonObject = new JSONObject(data);
            String price = jsonObject.getString("price");
            String product = jsonObject.getString("product");
            String payMethod = jsonObject.getString("paymethod");
            webVM.buy(price, product, payMethod);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void registerEvent(final WebView webView, final AppCompatActivity activity) {
        if (!isRegister) {
            isRegister = true;
            webVM = ViewModelProviders.of(activity).get(WebVM.class);
            // Raw-typed observer, so onChanged casts to Resource before passing it on. Being tied
            // to the activity, the observer is removed when the activity is destroyed.
            webVM.buyAuthLiveData.observe(activity, new Observer() {
                @Override
                public void onChanged(@Nullable Object o) {
                    handleResult((Resource) o);
                }

                public void handleResult(@Nullable Resource<BuyAuthModel> result) {
                    if (result != null) {
                        Throwable error = result.getError();
                        if (error == null) {
                            BuyAuthModel data = result.getData();
                            // Any method other than "alipay" takes the WeChat path, which copies
                            // the seven wxpay fields one for one into a WxPayRequest.
                            if ("alipay".equals(data.paymethod)) {
                                PaymentLauncher.launchAlipay(activity, data.tradeNo, data.payinfo);
                            } else {
                                WxPayRequest wxPayRequest = new WxPayRequest();
                                wxPayRequest.appId = data.wxpayAppId;
                                wxPayRequest.partnerId = data.wxpayPartnerId;
                                wxPayRequest.prepayId = data.wxpayPrepayId;
                                wxPayRequest.packageValue = data.wxpayPackageValue;
                                wxPayRequest.nonceStr = data.wxpayNonceStr;
                                wxPayRequest.timeStamp = data.wxpayTimeStamp;
                                wxPayRequest.sign = data.wxpaySign;

                                PaymentLauncher.launchWxPay(activity, wxPayRequest);
                            }
                        } else {
                            ToastUtils.show(activity, error.getMessage());
                            // Reports status "1", since the purchase failed before any payment app
                            // opened.
                            callbackToH5(webView, mCallbackId, false);
                        }
                    }
                }
            });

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
                            // Intents with other actions on the shared bus are ignored, and a
                            // missing isSuccess extra counts as failure.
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
            // Status is the string "0" for success or "1" for failure rather than a boolean, and
            // cbId repeats the callback id inside the payload.
            jsonObject.put("status", status ? "0" : "1");
            jsonObject.put("cbId", mCallbackId);
            onCallback(webView, mCallbackId, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
