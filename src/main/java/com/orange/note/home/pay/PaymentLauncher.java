package com.orange.note.home.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.orange.note.common.RxBus;
import com.orange.note.common.util.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;


import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Hands an order to the payment app (Alipay or WeChat Pay). The outcome goes on the app's bus as
 * the Intent "BUY_AUTH_RESULT" with the extra isSuccess, which the pay actions send to the page.
 */
public final class PaymentLauncher {

    private static final String ALIPAY_SUCCESS = "9000";

    private PaymentLauncher() {
    }

    public static void launchAlipay(Activity activity, String tradeNo, String payInfo) {
        launchAlipay(activity, payInfo);
    }

    /** Alipay blocks while its cashier is open, so it runs off the main thread. */
    public static void launchAlipay(final Activity activity, final String orderInfo) {
        Observable.fromCallable(() -> new PayTask(activity).payV2(orderInfo, true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    boolean success = ALIPAY_SUCCESS.equals(result.get("resultStatus"));
                    if (!success && !TextUtils.isEmpty(result.get("memo"))) {
                        ToastUtils.showMessage(activity, result.get("memo"));
                    }
                    postResult(success);
                }, error -> postResult(false));
    }

    /** WeChat answers in WXPayEntryActivity; without the WeChat app the order fails here. */
    public static void launchWxPay(Activity activity, WxPayRequest request) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, request.appId);
        api.registerApp(request.appId);
        if (!api.isWXAppInstalled()) {
            ToastUtils.showMessage(activity, "未安装微信客户端");
            postResult(false);
            return;
        }
        PayReq req = new PayReq();
        req.appId = request.appId;
        req.partnerId = request.partnerId;
        req.prepayId = request.prepayId;
        req.packageValue = request.packageValue;
        req.nonceStr = request.nonceStr;
        req.timeStamp = request.timeStamp;
        req.sign = request.sign;
        api.sendReq(req);
    }

    private static void postResult(boolean success) {
        RxBus.getInstance().post(new Intent("BUY_AUTH_RESULT").putExtra("isSuccess", success));
    }
}
