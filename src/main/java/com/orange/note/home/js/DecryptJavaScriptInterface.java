/*
 * Decodes a Base64 string from the page, decrypts the bytes through SecuritySDK and returns the
 * result as text in "content".
 */
package com.orange.note.home.js;

import android.app.Activity;
import android.util.Base64;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;
import com.orange.note.security.SecuritySDK;

import org.json.JSONException;
import org.json.JSONObject;

@JsBridgeName(name = "decrypt")
@Keep
public class DecryptJavaScriptInterface extends AbsJavaScriptInterface {
    /**
     * The only encryptType value this bridge acts on.
     */
    private static final int RC4_TYPE = 2;

    @Override
    public void doActionEvent(Activity activity, WebView webView, String originJson, String eventId) {
        try {
            JSONObject jsonObject = new JSONObject(originJson);
            String base64Str = jsonObject.getString("base64Str");
            int encryptType = jsonObject.getInt("encryptType");
            // Any other encryptType, or a request missing base64Str or encryptType, ends without a
            // callback.
            if (encryptType == RC4_TYPE) {
                byte[] bytes = Base64.decode(base64Str, Base64.DEFAULT);
                byte[] decode = SecuritySDK.getInstance().decrypt(bytes);
                // Builds the string with the platform default charset, so the decrypted bytes are
                // read as that encoding.
                String content = new String(decode);
                JSONObject cb = new JSONObject();
                cb.put("cbId", eventId);
                cb.put("status", true);
                cb.put("content", content);
                onCallback(webView, eventId, cb);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
