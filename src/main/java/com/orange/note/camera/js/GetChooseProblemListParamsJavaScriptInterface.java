/*
 * Answers the page's request for the keynote problem selector's starting state. When that activity
 * hosts the page, its filterParams and keyProblems are packed with status true and sent back. A
 * JSONException while building that reply sends status false instead.
 */
package com.orange.note.camera.js;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.orange.note.camera.ui.activity.SelectKeynoteProblemActivity;
import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
@JsBridgeName(name = "getChooseProblemListParams")
public class GetChooseProblemListParamsJavaScriptInterface extends AbsJavaScriptInterface {

    @Override
    public void doActionEvent(Activity activity, WebView webView, String msg, String cbId) {
        // Other host activities get no reply at all.
        if (activity instanceof SelectKeynoteProblemActivity) {
            try {
                JSONObject json = new JSONObject();
                json.put("filterParams", new JSONObject(((SelectKeynoteProblemActivity) activity).filterParams));
                // A null or empty keyProblems string becomes an empty array, so the page receives
                // an array either way; a non-empty string that is not a JSON array throws and
                // leads to the status false reply.
                json.put("keyProblems", TextUtils.isEmpty(((SelectKeynoteProblemActivity) activity).keyProblems) ? new JSONArray() : new JSONArray(((SelectKeynoteProblemActivity) activity).keyProblems));
                json.put("status", true);
                onCallback(mWebView, mCallbackId, json);
            } catch (JSONException e) {
                // The fallback reply carries only status false, so the page cannot tell which
                // field failed, and an error here is swallowed.
                try {
                    JSONObject json = new JSONObject();
                    json.put("status", false);
                    onCallback(webView, cbId, json);
                } catch (JSONException e1) {
                }
            }
        }
    }
}
