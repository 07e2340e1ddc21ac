/*
 * Runs the single-image save for each entry of imgList in order and counts the successes. A failed
 * image does not stop the rest, and no toast is shown here.
 */
package com.orange.note.home.js;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Saves several base64 pictures ("imgList") into the album; replies {status, count}: "0" when all were saved. */
@Keep
@JsBridgeName(name = "saveImageToAlbumV2")
public class SaveImageToAlbumJavaV2ScriptInterface extends AbsJavaScriptInterface {

    @Override
    public void doActionEvent(Activity activity, WebView webView, String data, String callbackId) {
        int count = 0;
        int total = 0;
        try {
            JSONArray list = new JSONObject(data).optJSONArray("imgList");
            total = list == null ? 0 : list.length();
            for (int i = 0; i < total; i++) {
                if (SaveImageToAlbumJavaScriptInterface.save(activity, list.optString(i))) {
                    count++;
                }
            }
            // Status is "0" only when at least one image was given and every one was saved. With 3
            // images and 2 saved, the reply is status "1", count 2; a missing or empty imgList
            // gives status "1", count 0.
            onCallback(webView, new JSONObject().put("status", total > 0 && count == total ? "0" : "1").put("count", count));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
