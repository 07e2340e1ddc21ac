/*
 * Answers the web page's getUserSessionId bridge call with the session id taken from the login
 * token stored in app settings. doActionEvent reads the token and passes it to callbackToH5, which
 * builds the reply and sends it through the inherited onCallback.
 */
package com.orange.note.home.js;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.orange.note.common.AppSettings;
import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@JsBridgeName(name = "getUserSessionId")
@Keep
public class LoginJavaScriptInterface extends AbsJavaScriptInterface {

    @Override
    public void doActionEvent(Activity activity, final WebView webView, String jsonParam, final String callbackId) {
        String loginToken = AppSettings.getString("LOGIN_TOKEN");
        callbackToH5(webView, callbackId, loginToken);
    }

    private void callbackToH5(WebView webView, String callbackId, String loginToken) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", true);
            jsonObject.put("cbId", callbackId);
            Pattern p = Pattern.compile("sessionId=(\\w+);");
            Matcher m = p.matcher(loginToken);
            String sessionId = "";
            // When the token holds several sessionId=...; pairs, the loop keeps the last one. With
            // none, sessionId stays empty and the reply still reports status true. The value must
            // end in a semicolon and contain only word characters: "x=1;sessionId=ab12;" yields
            // "ab12".
            while (m.find()) {
                sessionId = m.group(1);
            }
            jsonObject.put("sessionId", sessionId);
            onCallback(webView, callbackId, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
