/*
 * Hides the host activity's loading indicator on request from the page and reports whether that
 * was possible.
 */
package com.orange.note.home.js;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.orange.note.common.base.BaseActivity;
import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
@JsBridgeName(name = "hideLoading")
public class HideLoadingJavaScriptInterface extends AbsJavaScriptInterface {

    private void callbackToH5(WebView webView, String eventId, boolean result) {
        try {
            // Status is a string with inverted sense: "0" means success and "1" failure, the
            // opposite of the boolean status used by most other bridges in this package.
            String status = result ? "0" : "1";
            JSONObject json = new JSONObject();
            json.put("status", status);
            onCallback(webView, eventId, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doActionEvent(final Activity activity, final WebView webView, String originJson, String eventId) {
        // Any host that is not a BaseActivity gets "1" and nothing is hidden.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideLoading();
            callbackToH5(webView, eventId, true);
        } else {
            callbackToH5(webView, eventId, false);
        }
    }
}
