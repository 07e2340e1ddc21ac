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

/**
 * Host for the bridge tests: bridge actions a page calls on the web screen: the page's message handed to the object the app
 * registers on the WebView (chengguoAndroidJSBridge), the answer read from what the app loads back
 * into the page. Payment and WeChat are stand-ins here: orders answer unpaid, WeChat is not installed.
 */
public abstract class WebBridgeHost extends AppTest {

    WebActivity activity;
    ShadowWebView web;

    void open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", "http://127.0.0.1:18080/h5/vip.html").putExtra("title", "会员");
        activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        idle();
        web = shadowOf(activity.getWebView());
    }

    void send(String func, JSONObject d, String cb) throws Exception {
        WebViewJSBridge bridge = (WebViewJSBridge) web.getJavascriptInterface("chengguoAndroidJSBridge");
        bridge.onMessageRecevice(new JSONArray().put(new JSONObject().put("func", func).put("d", d.toString()).put("cb", cb)).toString());
        idle();
    }

    /** The answer the page got on callback cb (waits for work off the main thread). */
    String reply(String cb) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            String url = web.getLastLoadedUrl();
            if (url != null && url.startsWith("javascript:") && (url.contains("\"" + cb + "\"") || url.contains("(" + cb + ","))) return url;
            Thread.sleep(30);
            idle();
        }
        return null;
    }

    /** The app's toasts carry their text in a custom view. */
    static String lastToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        android.view.View view = toast == null ? null : toast.getView();
        android.widget.TextView text = view == null ? null : view.findViewById(com.orange.note.common.R.id.tv_text);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    Intent started() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
