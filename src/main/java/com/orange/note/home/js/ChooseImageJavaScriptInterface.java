/*
 * Offers the page a choice of image source: doActionEvent opens a bottom sheet with camera, album
 * and cancel options and asks the hosting BaseWebActivity to take a photo or pick images. The
 * result does not come back through this call; registerEvent subscribes to the jsbridge RxBus
 * under the instance's eventId, and the BusEvent the activity posts carries the status and image
 * list forwarded to the page. The id handed to the activity and the id subscribed to are the same
 * inherited field, which ties the two halves together.
 */
package com.orange.note.home.js;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.orange.note.common.base.BaseWebActivity;
import com.orange.note.common.widget.BottomSelectDialog;
import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;
import com.orange.note.jsbridge.event.BusEvent;
import com.orange.note.jsbridge.event.RxBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

@JsBridgeName(name = "chooseImage")
public class ChooseImageJavaScriptInterface extends AbsJavaScriptInterface {



    /**
     * imageList is attached only on success, wrapped as a JSON array of the strings given.
     */
    private void callbackToH5(WebView webView, String eventId, boolean success, List<String> imageList) {
        try {
            JSONObject json = new JSONObject();
            json.put("status", success);
            json.put("cbId", eventId);
            if (success) {
                json.put("imageList", new JSONArray(imageList));
            }
            onCallback(webView, eventId, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doActionEvent(final Activity activity, final WebView webView, final String message, final String eventId) {
        // Option 1 is the camera and option 2 the album; the listener handles only these two, so
        // cancel triggers no bridge work.
        BottomSelectDialog bottomSelectDialog = new BottomSelectDialog(activity, "拍照", "从相册选择", "取消");
        bottomSelectDialog.setOptionListener(new BottomSelectDialog.OptionClickListener() {
            @Override
            public void onOption2Click() {
                // Defaults to one image when the request has no numeric "count"; an empty object
                // or unparseable text both leave maxCount at 1.
                int maxCount = 1;
                try {
                    maxCount = new JSONObject(message).getInt("count");
                } catch (JSONException e) {

                }
                ((BaseWebActivity) activity).pickImages(maxCount, ChooseImageJavaScriptInterface.this.eventId);
            }

            // Both branches cast the activity to BaseWebActivity, so this bridge needs a host of
            // that type, and both pass the inherited eventId field rather than the eventId
            // parameter.
            @Override
            public void onOption1Click() {
                ((BaseWebActivity) activity).takePhoto(ChooseImageJavaScriptInterface.this.eventId);
            }
        });
        bottomSelectDialog.show();
    }

    @Override
    protected void registerEvent() {
        super.registerEvent();

        // Subscribes on the jsbridge RxBus, not the common one, keyed by eventId, so only events
        // the activity posts under that same id arrive here.
        RxBus.getInstance().toObservable(eventId, BusEvent.class)
                .subscribe(new Subscriber<BusEvent>() {

                    @Override
                    public void onNext(BusEvent busEvent) {
                        // The Bundle is expected to hold "status" and "imageList"; getBoolean
                        // falls back to false when the key is missing, and then no list is sent.
                        Bundle data = busEvent.data;
                        boolean status = data.getBoolean("status");
                        ArrayList<String> imageList = data.getStringArrayList("imageList");
                        callbackToH5(mWebView, mCallbackId, status, imageList);
                    }

                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }
}
