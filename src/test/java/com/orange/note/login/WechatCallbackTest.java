package com.orange.note.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.orange.note.AppTest;
import com.orange.note.teacher.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * WeChat's answer to the app's sign-in request reaches WXEntryActivity (WeChat starts it and hands
 * it the response): the code goes on the app's bus for the home module to sign in with. No WeChat
 * app is on this device, so the test hands the activity the response WeChat would send.
 */
public class WechatCallbackTest extends AppTest {

    private List<Intent> answer(int errCode, String state) throws InterruptedException {
        List<Intent> posted = new ArrayList<>();
        Subscription s = onBus(posted);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "wx-code-1";
        resp.state = state;
        entry.onResp(resp);
        idle();
        s.unsubscribe();
        assertTrue(entry.isFinishing());
        return posted;
    }

    @Test
    public void signInCodeGoesToTheApp() throws Exception {
        List<Intent> posted = answer(BaseResp.ErrCode.ERR_OK, "{\"dest\":\"wechat_login\"}");
        assertEquals("GET_WECHAT_LOGIN_CODE", posted.get(0).getAction());
        assertEquals("wx-code-1", posted.get(0).getStringExtra("wechat_login_code"));
        assertTrue(OldLoginTest.shownToast("微信登录成功"));
    }

    @Test
    public void cancelledSignInIsReportedAsFailed() throws Exception {
        List<Intent> posted = answer(BaseResp.ErrCode.ERR_USER_CANCEL, "{\"dest\":\"wechat_login\"}");
        assertEquals("GET_WECHAT_LOGIN_CODE_FAIL", posted.get(0).getAction());
        assertTrue(OldLoginTest.shownToast("微信取消登录"));
        // the home module, started with the app, takes the failure from the bus too
        assertTrue(OldLoginTest.shownToast("微信登录失败"));
    }
}
