/*
 * Answers the page with a snapshot of the app and device under "appContext": OS version, model,
 * trimmed version name, login token, Android ID and distribution channel. The Android ID is read
 * only after the user has accepted the privacy terms, and is then cached in a static field.
 */
package com.orange.note.home.js;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.orange.note.common.AppSettings;
import com.orange.note.common.BaseApp;
import com.orange.note.common.util.DeviceInfo;
import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;

import com.meituan.android.walle.WalleChannelReader;

import org.json.JSONException;
import org.json.JSONObject;

@JsBridgeName(name = "getAppContext")
@Keep
public class GetAppContextJavaScriptInterface extends AbsJavaScriptInterface {
    /**
     * Static, so one lookup serves every instance; an empty result is not cached, so the next call
     * tries again.
     */
    private static String cacheAndroidID;

    private String getAndroidID() {
        if (TextUtils.isEmpty(cacheAndroidID)) {
            cacheAndroidID = DeviceInfo.getAndroidId(BaseApp.getInstance());
        }
        return cacheAndroidID;
    }


    @Override
    public void doActionEvent(Activity activity, WebView webView, String originJson, String eventId) {
        try {
            JSONObject json = new JSONObject();
            json.put("status", true);
            JSONObject content = new JSONObject();
            content.put("os", "Android/" + DeviceInfo.getOsVersion());
            content.put("model", DeviceInfo.getModel());
            content.put("version", DeviceInfo.getTrimmedVersionName());
            content.put("loginToken", AppSettings.getString("LOGIN_TOKEN"));
            // Until "already_read_privacy" is true the device field is an empty string and
            // getAndroidID is not called at all.
            content.put("device", AppSettings.getBoolean("already_read_privacy") ? getAndroidID() : "");
            // Passes "" as the default channel value.
            content.put("channelId", WalleChannelReader.getChannel(BaseApp.getInstance(), ""));
            json.put("appContext", content);
            json.put("cbId", eventId);
            onCallback(webView, eventId, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
