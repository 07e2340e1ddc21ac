/*
 * Opens the "url" from the page's JSON with an ACTION_VIEW intent and lets the system pick the app
 * that handles it.
 */
package com.orange.note.home.js;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import android.webkit.WebView;

import com.orange.note.jsbridge.JsBridgeHandler;
import com.orange.note.jsbridge.annotation.JsAction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开链接
 */
@Keep
@JsAction(value = "openUrl")
public class OpenUrlJavaScriptInterface extends JsBridgeHandler {

    @Override
    public void doActionEvent(AppCompatActivity activity, WebView webView, String data, String mCallbackId) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String url = jsonObject.getString("url");
            // A missing "url" key, or no app able to handle the link, is caught and printed. The
            // page gets no callback either way.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
