/*
 * Receives WeChat callbacks and turns authorization results into app events. onResp handles only
 * SendAuth responses itself. Their state string is parsed as JSON, and its "dest" field routes the
 * result to the login handler or the bind handler, each of which posts Intents or BusEvents. The
 * activity finishes once a known destination has been handled or an error has occurred. Every
 * other response type goes to the parent class.
 */
package com.orange.note.teacher.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.orange.note.common.RxBus;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.jsbridge.event.BusEvent;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import org.json.JSONObject;

public class WXEntryActivity extends WXCallbackActivity {


    /**
     * Each of these values is compared with the "dest" field of the JSON state returned in the
     * auth response.
     */
    private static final String LOGIN_DEST = "wechat_login";
    private static final String BIND_DEST = "wechat_bind";

    /**
     * 回调方法
     *
     *<p/>
     * 微信回调之后会回调该方法 - 再这里处理微信回调信息
     */
    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            try {
                // Parse and switch failures, such as state that is not JSON or has no "dest", all
                // land in the catch below. So do exceptions thrown by the handlers.
                JSONObject jsonObject = new JSONObject(resp.state);
                String dest = jsonObject.getString("dest");
                // A dest that matches neither constant takes no branch, posts nothing and does not
                // call finish.
                switch (dest) {
                    case LOGIN_DEST:
                        handleLoginResponse(baseResp);
                       finish();
                        break;
                    case BIND_DEST:
                        // optString yields an empty string when eventId is absent.
                        // handleBindResponse treats that as the case with no event id.
                        handleBindResponse(baseResp, jsonObject.optString("eventId"));
                        finish();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // This failure event is the same one the login flow uses, and it is posted even
                // when the state named the bind destination.
                Intent intent = new Intent("GET_WECHAT_LOGIN_CODE_FAIL");
                RxBus.getInstance().post(intent);
                finish();
            }
        } else {
            super.onResp(baseResp);
        }
    }

    private void handleLoginResponse(BaseResp baseResp) {
        // OK posts the code. User-cancel, auth-denied and any other error code post the failure
        // event; other error codes show no toast.
        switch (baseResp.errCode){
            case BaseResp.ErrCode.ERR_OK :
                ToastUtils.showMessage(this, "微信登录成功");
                    // The cast holds because onResp calls this only after its instanceof
                    // SendAuth.Resp check.
                    String code = ((SendAuth.Resp) baseResp).code;
                    Intent intent = new Intent("GET_WECHAT_LOGIN_CODE");
                    intent.putExtra("wechat_login_code", code);
                    RxBus.getInstance().post(intent);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL :
                ToastUtils.showMessage(this, "微信取消登录");
                Intent cancelIntent = new Intent("GET_WECHAT_LOGIN_CODE_FAIL");
                RxBus.getInstance().post(cancelIntent);

                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED :
                ToastUtils.showMessage(this, "微信登录失败");
                Intent deniedIntent = new Intent("GET_WECHAT_LOGIN_CODE_FAIL");
                RxBus.getInstance().post(deniedIntent);
                break;
            default :
                Intent failIntent = new Intent("GET_WECHAT_LOGIN_CODE_FAIL");
                RxBus.getInstance().post(failIntent);
                break;
        }

    }

    /**
     * An empty eventId sends the result as an Intent with action GET_WECHAT_BIND_CODE on the
     * common RxBus. A non-empty one wraps a Bundle in a BusEvent keyed by that id on the jsbridge
     * RxBus. Two different bus classes are used here.
     */
    private void handleBindResponse(BaseResp baseResp, String eventId){
        switch (baseResp.errCode){
            case BaseResp.ErrCode.ERR_OK :
                    String code = ((SendAuth.Resp) baseResp).code;
                    if (TextUtils.isEmpty(eventId)) {
                        Intent intent = new Intent();
                        intent.putExtra("wechat_bind_code", code);
                        intent.putExtra("is_auth", true);
                        intent.setAction("GET_WECHAT_BIND_CODE");
                        RxBus.getInstance().post(intent);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("wechat_bind_code", code);
                    bundle.putBoolean("is_auth", true);
                        com.orange.note.jsbridge.event.RxBus.getInstance().post(new BusEvent(eventId, bundle));
                    }

                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL :
            // Cancel, denial and every other error code share one path. It reports is_auth false
            // and carries no code.
            case BaseResp.ErrCode.ERR_AUTH_DENIED :
            default :
                if (TextUtils.isEmpty(eventId)) {
                    Intent intent = new Intent();
                    intent.putExtra("is_auth", false);
                    intent.setAction("GET_WECHAT_BIND_CODE");
                    RxBus.getInstance().post(intent);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_auth", false);
                    com.orange.note.jsbridge.event.RxBus.getInstance().post(new BusEvent(eventId, bundle));
                }
                break;
        }

    }

}
