/*
 * Replaces the navigation bar's right menu button with one described by the web page and reports
 * its events back. doActionEvent configures the button on a BaseTitleActivity host together with
 * this handler's eventId. registerEvent subscribes to RxBus events under that id and answers each
 * one with status true and reuseCallback true.
 */
package com.orange.note.home.js;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.orange.note.common.base.BaseTitleActivity;
import com.orange.note.common.util.BitmapUtils;
import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;
import com.orange.note.jsbridge.event.BusEvent;
import com.orange.note.jsbridge.event.RxBus;

import rx.Subscriber;

import org.json.JSONException;
import org.json.JSONObject;

@JsBridgeName(name = "setRightBtnOfNavigationBar")
@Keep
public class SetRightBtnOfNavigationBarJavaScriptInterface extends AbsJavaScriptInterface {

    @Override
    public void doActionEvent(Activity activity, WebView webView, String jsonParam, String callbackId) {
        // Configuring the button sends no reply, and non-BaseTitleActivity hosts are ignored. The
        // page hears back only through events under eventId.
        if (activity instanceof BaseTitleActivity) {
            try {
                JSONObject jsonObj = new JSONObject(jsonParam);
                // The button value's text is parsed as a second JSON document. If it is missing or
                // cannot be parsed, the catch is reached and the menu button stays as it was.
                String buttonStr = jsonObj.getString("button");
                JSONObject buttonObj = new JSONObject(buttonStr);
                String titleText = buttonObj.optString("title");
                String color = buttonObj.optString("color");
                String base64Data = buttonObj.optString("imageBase64Data");
                String imageUrl = buttonObj.optString("image");
                // Inline base64 image data takes precedence over the image URL. Title, color and
                // image default to empty strings when absent.
                if (!TextUtils.isEmpty(base64Data)) {
                    Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(base64Data);
                    ((BaseTitleActivity) activity).setMenuButtonWithEvent(titleText, color, bitmap, eventId);
                } else {
                    ((BaseTitleActivity) activity).setMenuButtonUrlWithEvent(titleText, color, imageUrl, eventId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void registerEvent() {
        // Every event published under eventId produces one reply to mWebView and mCallbackId. The
        // subscription is passed to addSubscription.
        addSubscription(RxBus.getInstance().toObservable(eventId, BusEvent.class).subscribe(new Subscriber<BusEvent>() {
            @Override
            public void onNext(BusEvent busEvent) {
                try {
                    JSONObject result = new JSONObject();
                    result.put("status", true);
                    result.put("reuseCallback", true);
                    onCallback(mWebView, mCallbackId, result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onCompleted() {
            }
        }));
    }
}
