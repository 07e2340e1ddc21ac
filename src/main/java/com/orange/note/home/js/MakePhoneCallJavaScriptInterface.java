/*
 * Opens the system dialer with the number the web page sends, without placing the call, and
 * reports the outcome to the page through onCallback.
 */
package com.orange.note.home.js;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;

import org.json.JSONException;
import org.json.JSONObject;

@JsBridgeName(name = "makePhoneCall")
public class MakePhoneCallJavaScriptInterface extends AbsJavaScriptInterface {

    @Override
    public void doActionEvent(Activity activity, WebView webView, String jsonParam, String callbackId) {
        // A missing phoneNumber or malformed JSON throws before the dialer starts, and the catch
        // replies with status false. If building that reply fails too, the error is swallowed and
        // the page gets no answer.
        try {
            JSONObject data = new JSONObject(jsonParam);
            String tel = data.getString("phoneNumber");
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // The number is appended after tel: exactly as the page sent it.
            intent.setData(Uri.parse("tel:" + tel));
            activity.startActivity(intent);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", true);
            onCallback(webView, callbackId, jsonObject);
        } catch (JSONException e) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", false);
                onCallback(webView, callbackId, jsonObject);
            } catch (JSONException e1) {
            }
        }
    }
}
