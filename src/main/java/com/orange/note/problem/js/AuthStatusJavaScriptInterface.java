/*
 * Answers the page's getAuthStatus request by reading the auth status from AppConfig and returning
 * it under "status" through onCallback, addressed to the request's callbackId.
 */
package com.orange.note.problem.js;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import android.webkit.WebView;

import com.orange.note.common.AppConfig;
import com.orange.note.jsbridge.JsBridgeHandler;
import com.orange.note.jsbridge.annotation.JsAction;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
@JsAction(value = "getAuthStatus")
public class AuthStatusJavaScriptInterface extends JsBridgeHandler {

    @Override
    public void doActionEvent(AppCompatActivity activity, WebView view, String params, String callbackId) {
        try {
            JSONObject result = new JSONObject();
            result.put("status", AppConfig.get(AppConfig.AUTH_STATUS));
            onCallback(view, callbackId, result);
        } catch (JSONException e) {
            // A JSONException here leaves the page with no reply at all; the error is only
            // printed.
            e.printStackTrace();
        }
    }
}
