/*
 * Tests the web page screen of the AI assistant. open puts the page URL into ApolloSettings before
 * building the activity, so the WebView loads it during setup. send plays a message from the page
 * by calling the JavaScript interface object registered on the WebView with a one-item JSON array
 * of func, d and cb. reply then polls the WebView's last loaded URL for the javascript call that
 * carries that callback. The end of page loading is also played by hand through the WebView
 * client.
 */
package com.orange.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.orange.note.AppTest;
import com.orange.note.common.settings.ApolloSettings;
import com.orange.note.home.ui.activity.XiaoChengActivity;
import com.orange.note.home.widget.RecordMethodDialog;
import com.orange.note.jsbridge.WebViewJSBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The AI assistant home (/home/xiaocheng, unit_type 2): its page comes from the server config, the
 * title bar is hidden (the page draws its own), and once the page has loaded the loading cover goes
 * and the result the screen was opened with is handed to the page (native2H5).
 */
public class XiaoChengTest extends AppTest {

    static final String PAGE = "http://127.0.0.1:18080/h5/xiaocheng.html";

    static XiaoChengActivity open(Intent intent) {
        // The URL must be in place before setup, because the assertion expects the page loaded by
        // the time setup returns.
        ApolloSettings.INSTANCE.putAll(Collections.singletonMap("page.xiaocheng.h5.url", PAGE));
        XiaoChengActivity activity = Robolectric.buildActivity(XiaoChengActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void pageLoadsAndGetsTheReportResult() {
        // The action and data extras mark a finished report. Once the page has loaded, the data
        // goes to the page as the aiDoReportGenerateEnd event.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XiaoChengActivity.class)
                .setAction("FINISH_REPORT_GENERATE").putExtra("data", "{\"reportId\":7}");
        XiaoChengActivity activity = open(intent);
        WebView webView = activity.getWebView();
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, activity.getTitleBar().getVisibility());
        View loading = activity.findViewById(com.orange.note.home.R.id.ll_loading);
        assertEquals(View.VISIBLE, loading.getVisibility());

        // Calling onPageFinished directly hides the loading cover and sends the result. Before
        // this call the cover is still visible.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
        idle();
        assertEquals(View.GONE, loading.getVisibility());
        String sent = shadowOf(webView).getLastLoadedUrl();
        assertNotNull(sent);
        assertTrue(sent, sent.startsWith("javascript:window.LeixunJSBridge.native2H5(\"aiDoReportGenerateEnd\",")
                && sent.contains("\"reportId\":7"));
    }

    /** A page's message handed to the object the app registers on the WebView. */
    static void send(XiaoChengActivity activity, String func, JSONObject d, String cb) throws Exception {
        WebViewJSBridge bridge = (WebViewJSBridge) shadowOf(activity.getWebView()).getJavascriptInterface("chengguoAndroidJSBridge");
        // d is sent as a JSON string inside the message, not as a nested object.
        bridge.onMessageRecevice(new JSONArray().put(new JSONObject().put("func", func).put("d", d.toString()).put("cb", cb)).toString());
        idle();
    }

    /** The reply the page got on callback cb. */
    static String reply(XiaoChengActivity activity, String cb) throws InterruptedException {
        // Runs up to 100 rounds of idle and a 30 ms sleep, about three seconds. A callback id
        // matches when it appears quoted or as the first argument of a call, and null is returned
        // if neither shows up.
        for (int i = 0; i < 100; i++) {
            idle();
            String url = shadowOf(activity.getWebView()).getLastLoadedUrl();
            if (url != null && (url.contains("\"" + cb + "\"") || url.contains("(" + cb + ","))) return url;
            Thread.sleep(30);
        }
        return null;
    }

    @Test
    public void pageOpensTheRecordMethodDialog() throws Exception {
        XiaoChengActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), XiaoChengActivity.class));
        send(activity, "showRecordQuesDialog", new JSONObject(), "r1");
        String reply = reply(activity, "r1");
        // The last loaded URL serves as the failure message, showing what the page received
        // instead.
        assertNotNull(shadowOf(activity.getWebView()).getLastLoadedUrl(), reply);
        assertTrue(reply, reply.contains("\"status\":true"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RecordMethodDialog);
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(com.orange.note.home.R.id.cv_camera));
    }

    @Test
    public void audioPermissionRefusedIsToldToThePage() throws Exception {
        XiaoChengActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), XiaoChengActivity.class));
        send(activity, "requestAudioPermission", new JSONObject(), "a1");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("使用语音功能需要授予录音权限。",
                ((android.widget.TextView) ask.findViewById(com.orange.note.common.R.id.tv_message)).getText().toString());
        // Cancelling the permission explanation must report status false to the page on callback
        // a1.
        click(ask.findViewById(com.orange.note.common.R.id.tv_cancel));
        String reply = reply(activity, "a1");
        assertNotNull(shadowOf(activity.getWebView()).getLastLoadedUrl(), reply);
        assertTrue(reply, reply.contains("\"status\":false"));
    }
}
