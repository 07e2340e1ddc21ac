/*
 * Answers the page's getVersion call with the app version name under "teacher.version" and repeats
 * the callback id as "cbId". The incoming data is ignored. A JSON failure is printed, and no
 * callback is sent.
 */
package com.orange.note.home.js;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import android.webkit.WebView;

import com.orange.note.common.util.AppInfo;
import com.orange.note.jsbridge.JsBridgeHandler;
import com.orange.note.jsbridge.annotation.JsAction;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
@JsAction(value = "getVersion")
public class GetVersionJavaScriptInterface extends JsBridgeHandler {
    @Override
    public void doActionEvent(AppCompatActivity activity, WebView webView, String data, String mCallbackId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("teacher.version", AppInfo.getVersionName());
            jsonObject.put("cbId", mCallbackId);
            onCallback(webView, mCallbackId, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
