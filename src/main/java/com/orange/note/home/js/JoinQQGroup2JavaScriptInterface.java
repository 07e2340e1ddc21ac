/*
 * Handles joinQQGroup2 by reading a "key" from the page's JSON and passing it to
 * QqUtils.joinGroup; no callback is sent to the page.
 */
package com.orange.note.home.js;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import android.webkit.WebView;

import com.orange.note.common.util.QqUtils;
import com.orange.note.jsbridge.JsBridgeHandler;
import com.orange.note.jsbridge.annotation.JsAction;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
@JsAction(value = "joinQQGroup2")
public class JoinQQGroup2JavaScriptInterface extends JsBridgeHandler {
    @Override
    public void doActionEvent(AppCompatActivity activity, WebView webView, String data, String mCallbackId) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // 该参数已经不再使用
            jsonObject.optString("groupUin");
            // getString throws when "key" is missing, so the join is skipped and the error is only
            // printed.
            String key = jsonObject.getString("key");
            QqUtils.joinGroup(activity, key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
