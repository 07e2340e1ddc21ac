/*
 * Copies the "text" value from the page's request to the system clipboard under the label "text"
 * and confirms with status true.
 */
package com.orange.note.home.js;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.orange.note.common.util.ClipboardUtils;
import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;

import org.json.JSONException;
import org.json.JSONObject;

@JsBridgeName(name = "copyClipboard")
@Keep
public class CopyClipBoardJavaScriptInterface extends AbsJavaScriptInterface {

    @Override
    public void doActionEvent(Activity activity, WebView webView, String originJson, String eventId) {
        try {
            JSONObject json = new JSONObject(originJson);
            String text = json.getString("text");
            // A missing "text" key throws before the copy, and the exception is only logged, so
            // the page gets no callback in that case.
            ClipboardUtils.copyToClipboard(activity, "text", text);
            JSONObject cb = new JSONObject();
            cb.put("cbId", eventId);
            cb.put("status", true);
            onCallback(webView, eventId, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
