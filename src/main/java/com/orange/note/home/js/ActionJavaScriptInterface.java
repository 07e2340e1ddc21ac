/*
 * Lets the web page trigger a native action: doActionEvent pulls the "action" string out of the
 * request JSON and hands it, with the activity, to ActionDispatcher. The outcome reaches the page
 * later through registerEvent, whose RxBus subscription listens for Intents and turns an
 * "ACTION_SUCCESS" one into a callback. Status travels as a string here, and a request whose JSON
 * cannot be parsed is answered at once with "false".
 */
package com.orange.note.home.js;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.orange.note.common.RxBus;
import com.orange.note.common.action.ActionDispatcher;
import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

@JsBridgeName(name = "action")
@Keep
public class ActionJavaScriptInterface extends AbsJavaScriptInterface {


    /**
     * Sends status and newCallback as strings, unchanged, and echoes eventId as cbId so the page
     * can match the reply to its request.
     */
    private void callbackToH5(WebView webView, String eventId, String status, String newCallback) {
        try {
            JSONObject json = new JSONObject();
            json.put("newCallback", newCallback);
            json.put("status", status);
            json.put("cbId", eventId);
            onCallback(webView, eventId, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * @param eventId 事件id，返回时需要回传，JsBridge内部使用
     * @param object {"action": "{xx}"}
     */
    @Override
    public void doActionEvent(Activity activity, WebView webView, String object, String eventId) {
        try {
            JSONObject json = new JSONObject(object);
            String actionJson = json.getString("action");
            ActionDispatcher.executeJson(activity, actionJson);
        } catch (JSONException e) {
            e.printStackTrace();
            // Only a malformed request or a missing "action" key lands here; a successful dispatch
            // sends nothing from this method and relies on the bus event below.
            callbackToH5(webView, eventId, "false", "false");
        }
    }

    @Override
    protected void registerEvent() {
        addSubscription(RxBus.getInstance()
                .observeEvent(Intent.class)
                .subscribe(new Subscriber<Intent>() {
                    @Override
                    public void onNext(Intent intent) {
                        // Every Intent posted on the bus reaches this subscriber, so the action
                        // check filters out the ones meant for other listeners.
                        if ("ACTION_SUCCESS".equals(intent.getAction())) {
                            String status = intent.getStringExtra("status");
                            String newCallback = intent.getStringExtra("newCallback");
                            // Uses the inherited mWebView and mCallbackId rather than request
                            // parameters, because this listener runs outside any single
                            // doActionEvent call.
                            callbackToH5(mWebView, mCallbackId, status, newCallback);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onCompleted() {

                    }
                })
        );
    }
}
