/*
 * Closes the hosting activity when the web page calls pop. No reply is sent, so the page's
 * callback is never answered by this handler.
 */
package com.orange.note.home.js;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;

@Keep
@JsBridgeName(name = "pop")
public class PopJavaScriptInterface extends AbsJavaScriptInterface {

    @Override
    public void doActionEvent(Activity activity, WebView webView, String jsonParam, String callbackId) {
        activity.finish();
    }
}
