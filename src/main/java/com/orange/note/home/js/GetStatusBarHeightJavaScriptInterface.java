/*
 * Replies with the status bar height from StatusBarUtils and the title bar height in pixels.
 */
package com.orange.note.home.js;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.orange.note.common.util.StatusBarUtils;
import com.orange.note.home.R;
import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;

import org.json.JSONException;
import org.json.JSONObject;

@JsBridgeName(name = "getStatusBarHeight")
@Keep
public class GetStatusBarHeightJavaScriptInterface extends AbsJavaScriptInterface {

    @Override
    public void doActionEvent(Activity activity, WebView webView, String originJson, String eventId) {
        try {
            // The request JSON is not read, and the reply has no cbId.
            int statusBarHeight = StatusBarUtils.getStatusBarHeight();
            JSONObject json = new JSONObject();
            json.put("status", true);
            json.put("statusBarHeight", statusBarHeight);
            // getDimensionPixelSize converts the dimension resource to whole pixels for the
            // activity's screen density.
            json.put("titleBarHeight", activity.getResources().getDimensionPixelSize(R.dimen.dp_44));
            onCallback(webView, eventId, json);
        } catch (JSONException e) {
            //never happen
        }
    }

}
