/*
 * Handles joinQQGroup by joining the group whose key is stored in app configuration under
 * QQ_GROUP_KEY. The page's data and callback id are not used.
 */
package com.orange.note.home.js;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import android.webkit.WebView;

import com.orange.note.common.AppConfig;
import com.orange.note.common.util.QqUtils;
import com.orange.note.jsbridge.JsBridgeHandler;
import com.orange.note.jsbridge.annotation.JsAction;

/**
 * 加入群
 */
@Keep
@JsAction(value = "joinQQGroup")
public class JoinQQGroupJavaScriptInterface extends JsBridgeHandler {
    @Override
    public void doActionEvent(AppCompatActivity activity, WebView webView, String data, String mCallbackId) {
        QqUtils.joinGroup(activity, AppConfig.getString(AppConfig.QQ_GROUP_KEY));
    }
}
