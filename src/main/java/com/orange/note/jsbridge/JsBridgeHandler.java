package com.orange.note.jsbridge;

import android.app.Activity;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the @JsAction handlers: the bridge runs them like any other action, on the screen that
 * hosts the page (an AppCompatActivity); on another kind of screen the action is refused.
 */
public abstract class JsBridgeHandler extends AbsJavaScriptInterface {

    @Override
    public final void doActionEvent(Activity activity, WebView webView, String data, String callbackId) {
        if (activity instanceof AppCompatActivity) {
            doActionEvent((AppCompatActivity) activity, webView, data, callbackId);
        }
    }

    public abstract void doActionEvent(AppCompatActivity activity, WebView webView, String data, String callbackId);
}
