/*
 * Calls single bridge actions on the web screen and checks their answers and side effects. Each
 * test uses WebBridgeHost: open starts the screen on the page, send passes one message to the
 * registered bridge object, and reply polls the javascript URLs loaded back for the callback id.
 * Side effects are read from toasts, started intents, backend requests and the last loaded URL.
 */
package com.orange.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.orange.note.AppTest;
import com.orange.note.common.AppConfig;
import com.orange.note.home.ui.activity.WebActivity;
import com.orange.note.jsbridge.WebViewJSBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** Bridge actions a page calls on the web screen (see WebBridgeHost). */
public class WebBridgeActionsTest extends WebBridgeHost {

    /**
     * The answer carries titleBarHeight, equal to dp_44 in pixels, along with a statusBarHeight.
     */
    @Test
    public void statusBarAndTitleBarHeights() throws Exception {
        open();
        send("getStatusBarHeight", new JSONObject(), "cb1");
        String answer = reply("cb1");
        // The last loaded URL is the failure message, so a missing answer shows what the page did
        // get.
        assertNotNull(web.getLastLoadedUrl(), answer);
        int titleBar = activity.getResources().getDimensionPixelSize(com.orange.note.home.R.dimen.dp_44);
        assertTrue(answer, answer.contains("\"titleBarHeight\":" + titleBar) && answer.contains("\"statusBarHeight\":"));
    }

    @Test
    public void chooseImageReturnsThePickedImage() throws Exception {
        open();
        // Option 2 of the chooser dialog opens ACTION_GET_CONTENT, and the result is handed back
        // with receiveResult as if a picker had returned the three-byte file.
        send("chooseImage", new JSONObject().put("count", 1), "cb2");
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(com.orange.note.common.R.id.tv_option2));
        Intent pick = started();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String answer = reply("cb2");
        assertNotNull(answer);
        // The answer reports success and carries the picked file's bytes as base64 data.
        assertTrue(answer, answer.contains("\"status\":true") && answer.contains("base64,AQID"));
    }

    @Test
    public void joinQQGroupOpensQQWithTheConfiguredGroup() throws Exception {
        // The group key must be stored before open; the started intent's data uses the
        // mqqopensdkapi scheme and ends with that key.
        AppConfig.putString(AppConfig.QQ_GROUP_KEY, "k-42");
        open();
        send("joinQQGroup", new JSONObject(), "cb3");
        Intent qq = started();
        assertNotNull(qq);
        assertTrue(qq.getDataString(), qq.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?") && qq.getDataString().endsWith("k-42"));
    }

    @Test
    public void downloadFailureIsToldToThePage() throws Exception {
        open();
        // The URL names a file the backend does not have, so the page gets status false and the
        // user gets a toast.
        send("downloadFileAndShare", new JSONObject().put("url", "http://127.0.0.1:18080/download/missing.pdf"), "cb5");
        String answer = reply("cb5");
        assertNotNull(answer);
        assertTrue(answer, answer.contains("\"status\":false"));
        assertEquals("网络错误，下载失败。请稍后再试", lastToast());
    }

    @Test
    public void payOrdersAndAnswersUnpaid() throws Exception {
        open();
        // The order is still requested from buyAuth with the product passed through, but the
        // answer is unpaid status "1" because no WeChat client is present.
        send("pay", new JSONObject().put("price", "99").put("product", "vip_year").put("paymethod", "wxpay"), "cb6");
        String answer = reply("cb6");
        assertNotNull(answer);
        assertTrue(answer, answer.contains("\"status\":\"1\""));
        assertEquals("未安装微信客户端", lastToast());
        assertEquals("vip_year", backend.requests().stream()
                .filter(r -> r.path().equals("/teacher-app/api/pay/buyAuth")).findFirst().get().params().get("product"));
    }

    @Test
    public void payWithSignOnAlipayAnswersUnpaid() throws Exception {
        open();
        // A signed Alipay payment also answers status "1".
        send("payWithSign", new JSONObject().put("paymethod", "alipay").put("signContent", "app_id=1&biz_content=x"), "cb7");
        String answer = reply("cb7");
        assertNotNull(answer);
        assertTrue(answer, answer.contains("\"status\":\"1\""));
    }

    @Test
    public void wechatAuthWithoutWechatSaysSo() throws Exception {
        // With WeChat unbound and not installed, only a toast appears; the last loaded URL stays
        // the opening page, so nothing was loaded back into it.
        AppConfig.putBoolean(AppConfig.WECHAT_BOUND, false);
        open();
        send("wechatAuth", new JSONObject(), "cb8");
        assertEquals("未安装微信客户端", lastToast());
        assertEquals("http://127.0.0.1:18080/h5/vip.html", web.getLastLoadedUrl());
    }
}
