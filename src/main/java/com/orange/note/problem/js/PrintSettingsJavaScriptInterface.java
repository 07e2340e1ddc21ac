/*
 * Handles gotoPrintSettings by opening the print settings screen on the UI thread and replying
 * status true; the params are not read.
 */
package com.orange.note.problem.js;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.jsbridge.JsBridgeHandler;
import com.orange.note.jsbridge.annotation.JsAction;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
@JsAction(value = "gotoPrintSettings")
public class PrintSettingsJavaScriptInterface extends JsBridgeHandler {

    @Override
    public void doActionEvent(final AppCompatActivity activity, final WebView view, String params, final String callbackId) {
        // With a null activity there is no UI thread to post to, so the page is told false
        // straight away.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ARouter.getInstance().build("/problem/print_settings")
                            .navigation();
                    // Sent as soon as navigation has been requested on the UI thread, not when the
                    // settings screen closes.
                    callbackToH5(view, callbackId, true);
                }
            });
        } else {
            callbackToH5(view, callbackId, false);
        }
    }

    private void callbackToH5(WebView webView, String cbId, boolean jsSuccess) {
        try {
            JSONObject result = new JSONObject();
            result.put("status", jsSuccess);
            onCallback(webView, cbId, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
