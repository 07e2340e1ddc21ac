/*
 * Handles the web page's request for microphone permission. If RECORD_AUDIO is already granted, it
 * replies at once with status true. Otherwise it asks a XiaoChengActivity host to request the
 * permission and waits for the result on RxBus. The activity receives this handler's eventId, and
 * registerEvent subscribes to BusEvents under that same id, turning the result into the reply.
 */
package com.orange.note.home.js;

import android.Manifest;
import android.app.Activity;
import android.webkit.WebView;

import com.orange.note.common.util.PermissionHelper;
import com.orange.note.home.ui.activity.XiaoChengActivity;
import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;
import com.orange.note.jsbridge.event.BusEvent;
import com.orange.note.jsbridge.event.RxBus;

import rx.Subscriber;

import org.json.JSONException;
import org.json.JSONObject;

@JsBridgeName(name = "requestAudioPermission")
public class RequestAudioPermissionJavaScriptInterface extends AbsJavaScriptInterface {

    @Override
    public void doActionEvent(Activity activity, WebView webView, String jsonParam, String callbackId) {
        // When the permission is missing and the host is any other kind of activity, nothing is
        // requested and the page gets no reply.
        if (PermissionHelper.hasActivityPermissions(activity, Manifest.permission.RECORD_AUDIO)) {
            callbackToH5(webView, callbackId, true);
        } else if (activity instanceof XiaoChengActivity) {
            ((XiaoChengActivity) activity).audioCallbackId = eventId;
            ((XiaoChengActivity) activity).requestAudioPermission();
        }
    }

    @Override
    protected void registerEvent() {
        // The base registration runs first, and then the listener for the permission result is
        // added.
        super.registerEvent();
        RxBus.getInstance().toObservable(eventId, BusEvent.class).subscribe(new Subscriber<BusEvent>() {
            @Override
            public void onNext(BusEvent busEvent) {
                // A missing result entry counts as refused.
                boolean permitted = busEvent.data.getBoolean("result", false);
                callbackToH5(mWebView, mCallbackId, permitted);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * The reply's status carries the permission outcome, not whether the bridge call succeeded.
     */
    private void callbackToH5(WebView webView, String callbackId, boolean permitted) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", permitted);
            onCallback(webView, callbackId, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
