/*
 * Contract between the bridge and its handlers: take a page call, send a result back into the page
 * as script, and release.
 */
package com.orange.note.jsbridge;

import android.app.Activity;
import android.webkit.WebView;

import org.json.JSONObject;

interface JavaScriptInterface {
    void onActionEvent(Activity activity, WebView webView, String data, String callbackId);
    void onCallback(final WebView webView, final String methodListName, final String id, final String jsonStr, final JSONObject jsonObject);
    void onDestroy();
}
