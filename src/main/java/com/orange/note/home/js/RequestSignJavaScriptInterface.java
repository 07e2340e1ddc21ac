/*
 * Signs an API request for the web page. It joins the page's path, body, login token and timestamp
 * with a device description into one string, signs that string with SecuritySDK, and replies with
 * the signature. generateCommonString builds the device description from a key-sorted map, and
 * getAndroidID caches the device id in a static field shared by every instance.
 */
package com.orange.note.home.js;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.orange.note.common.AppSettings;
import com.orange.note.common.BaseApp;
import com.orange.note.common.util.DeviceInfo;
import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;
import com.orange.note.security.SecuritySDK;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

@JsBridgeName(name = "requestSign")
public class RequestSignJavaScriptInterface extends AbsJavaScriptInterface {

    /**
     * This static field is shared across instances. A null or empty value makes getAndroidID fetch
     * the id again.
     */
    private static String cacheAndroidID = null;

    @Override
    public void doActionEvent(Activity activity, WebView webView, String jsonParam, String callbackId) {
        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            String path = jsonObject.getString("urlPath");
            String body = jsonObject.getString("body");
            String loginToken = jsonObject.getString("loginToken");
            String t = jsonObject.getString("t");
            String commonStr = generateCommonString();
            // The field order and the literal labels define the signed text, so changing either
            // changes every signature. Example: path /a, body {}, token x and t 1 give
            // path:/a&body:{}&common:<common>&Cookie:x&t:1.
            String sign = "path:" + path
                    + "&body:" + body
                    + "&common:" + commonStr
                    + "&Cookie:" + loginToken
                    + "&t:" + t;
            sign = SecuritySDK.getInstance().sign(sign);
            JSONObject result = new JSONObject();
            result.put("status", true);
            result.put("sign", sign);
            onCallback(webView, callbackId, result);
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                JSONObject result = new JSONObject();
                result.put("status", false);
                // With org.json, putting null removes the key, so the failure reply carries only
                // status false.
                result.put("sign", null);
                onCallback(webView, callbackId, result);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
    }

    private String generateCommonString() {
        // TreeMap sorts keys, so entries always come out in the order device, model, os, v,
        // whatever order they were put in. This keeps the signed text stable.
        Map<String, String> commonMap = new TreeMap<>();
        commonMap.put("v", DeviceInfo.getTrimmedVersionName());
        commonMap.put("os", "Android/" + DeviceInfo.getOsVersion());
        commonMap.put("model", DeviceInfo.getModel());
        //必须同意隐私协议
        boolean agreePrivacy = AppSettings.getBoolean("already_read_privacy");
        // Without the agreement, device is sent with an empty value rather than left out, so the
        // key set never changes.
        commonMap.put("device", agreePrivacy ? getAndroidID() : "");
        StringBuilder builder = new StringBuilder();
        Set<Map.Entry<String, String>> entrySet = commonMap.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            builder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // The map always holds four entries, so there is always a trailing & to drop. Example:
        // device=&model=M&os=Android/X&v=Y.
        return builder.deleteCharAt(builder.length() - 1).toString();
    }

    private String getAndroidID() {
        if (TextUtils.isEmpty(cacheAndroidID)) {
            cacheAndroidID = DeviceInfo.getAndroidId(BaseApp.getInstance());
        }
        return cacheAndroidID;
    }
}
