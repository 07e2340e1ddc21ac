/*
 * Receives WeChat payment results and relays them as events. onCreate builds the API and passes
 * the launching intent to handleIntent with this activity as handler, which leads to onResp.
 * onNewIntent does the same for an intent delivered to an existing instance. onResp reduces a pay
 * response to a success flag and posts it over the jsbridge RxBus. onDestroy detaches the API.
 */
package com.orange.note.teacher.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.orange.note.jsbridge.event.BusEvent;
import com.orange.note.jsbridge.event.RxBus;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    private final static String TAG = "WXPayEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (api != null) {
            api.detach();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one the
        // activity was created with.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        final PayResult payResp = new PayResult();
        // Only pay responses are relayed. Any other type posts nothing, and the activity still
        // finishes below.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayResp payResp1 = (PayResp) baseResp;
            // Codes other than 0, -1 and -2 keep the field defaults: success false and message
            // null, with no toast. For example, errCode -1 with an empty errStr gives the fixed
            // failure text alone.
            switch (baseResp.errCode) {
                case 0:
                    payResp.success = true;
                    break;
                case -1:
                    String msg = "支付失败，如遇到其他问题请联系客服。" + (TextUtils.isEmpty(baseResp.errStr) ? "" : baseResp.errStr);
                    payResp.success = false;
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    payResp.message = msg;
                    break;
                case -2:
                    payResp.success = false;
                    String msg1 = "已取消支付 " + (TextUtils.isEmpty(baseResp.errStr) ? "" : baseResp.errStr);
                    Toast.makeText(this, msg1, Toast.LENGTH_SHORT).show();
                    payResp.message = msg1;
                    break;
            }
            payResp.errorCode = String.valueOf(baseResp.errCode);
            // The response's extData serves as the BusEvent id, and only the isSuccess flag goes
            // into the bundle.
            String eventId = payResp1.extData;
            Bundle bundle = new Bundle();
            bundle.putBoolean("isSuccess", payResp.success);
            RxBus.getInstance().post(new BusEvent(eventId, bundle));
        }

        finish();
    }

    public static class PayResult {
        public boolean success;
        public String message;
        public String errorCode;
    }
}
