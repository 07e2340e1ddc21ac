/*
 * Restores the default back button when the host is a BaseTitleActivity, then replies to the web
 * page with status true.
 */
package com.orange.note.home.js;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.orange.note.common.base.BaseTitleActivity;
import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;

import org.json.JSONException;
import org.json.JSONObject;

@JsBridgeName(name = "setBackBtnOfNavigationBar")
@Keep
public class SetBackBtnOfNavigationBarJavaScriptInterface extends AbsJavaScriptInterface {

    @Override
    public void doActionEvent(Activity activity, WebView webView, String jsonParam, String callbackId) {
        // Other hosts get neither the change nor a reply, so the page's callback stays unanswered.
        if (activity instanceof BaseTitleActivity) {
            ((BaseTitleActivity) activity).setDefaultBackButton();
            try {
                JSONObject result = new JSONObject();
                result.put("status", true);
                onCallback(webView, callbackId, result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
