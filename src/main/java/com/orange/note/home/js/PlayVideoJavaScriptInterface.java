/*
 * Starts the video player for a video described by the web page and tells the page whether its
 * request could be read. Only video.url is required. When absent, title and coverUrl become empty
 * strings and landscape becomes false.
 */
package com.orange.note.home.js;

import android.app.Activity;
import android.webkit.WebView;

import com.aliyun.vodplayerview.constants.AliyunPlayer;
import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;

import org.json.JSONException;
import org.json.JSONObject;

@JsBridgeName(name = "playVideo")
public class PlayVideoJavaScriptInterface extends AbsJavaScriptInterface {

    @Override
    public void doActionEvent(Activity activity, WebView webView, String jsonParam, String callbackId) {
        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            JSONObject videoInfoObj = jsonObject.getJSONObject("video");
            String url = videoInfoObj.getString("url");
            String title = videoInfoObj.optString("title");
            String coverUrl = videoInfoObj.optString("coverUrl");
            boolean landscape = videoInfoObj.optBoolean("landscape");
            AliyunPlayer.player(activity, url, title, coverUrl, landscape);
            JSONObject result = new JSONObject();
            result.put("status", true);
            // Status true means only that the parameters were read and the player call returned
            // without throwing.
            onCallback(webView, callbackId, result);
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing video object or url ends here, and the page receives status false. The
            // reply is sent even if setting status failed, in which case it is an empty object.
            JSONObject result = new JSONObject();
            try {
                result.put("status", false);
            } catch (JSONException ignored) {
            }
            onCallback(webView, callbackId, result);
        }
    }
}
