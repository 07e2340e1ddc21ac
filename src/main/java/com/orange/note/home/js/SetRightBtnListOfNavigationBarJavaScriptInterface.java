/*
 * Sets up to two right-hand navigation bar buttons from the list the web page sends and reports
 * which one fired. doActionEvent fills the slots on a BaseTitleActivity host and registers this
 * handler's eventId for the menu. registerEvent subscribes to RxBus events under that id and
 * replies with the event's position, status true and reuseCallback true.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsBridgeName(name = "setRightBtnListOfNavigationBar")
@Keep
public class SetRightBtnListOfNavigationBarJavaScriptInterface extends AbsJavaScriptInterface {

    @Override
    public void doActionEvent(Activity activity, WebView webView, String jsonParam, String callbackId) {
        if (activity instanceof BaseTitleActivity) {
            try {
                JSONObject jsonObj = new JSONObject(jsonParam);
                JSONArray buttonList = jsonObj.getJSONArray("buttonList");
                // An empty list clears both right-hand buttons by passing empty text and a null
                // image, and the loop below then does nothing.
                if (buttonList.length() == 0) {
                    ((BaseTitleActivity) activity).setMenuButton("", "", null);
                    ((BaseTitleActivity) activity).setMenu2Button("", "", null);
                }
                for (int i = 0; i < buttonList.length(); i++) {
                    JSONObject btnObj = buttonList.getJSONObject(i);
                    String titleText = btnObj.optString("title");
                    String color = btnObj.optString("color");
                    String base64Data = btnObj.optString("imageBase64Data");
                    String imageUrl = btnObj.optString("image");
                    if (!TextUtils.isEmpty(base64Data)) {
                        Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(base64Data);
                        // Only the first two entries are applied, and they fill the slots in
                        // reverse: index 0 goes to the menu2 button and index 1 to the menu
                        // button. Later entries are read but never shown. Example: [share, more]
                        // puts share on menu2 and more on menu.
                        if (i == 0) {
                            ((BaseTitleActivity) activity).setMenu2Button(titleText, color, bitmap);
                        } else if (i == 1) {
                            ((BaseTitleActivity) activity).setMenuButton(titleText, color, bitmap);
                        }
                    } else {
                        // Without inline image data, the same slot mapping applies using the image
                        // URL, which may be empty.
                        if (i == 0) {
                            ((BaseTitleActivity) activity).setMenu2ButtonUrl(titleText, color, imageUrl);
                        } else if (i == 1) {
                            ((BaseTitleActivity) activity).setMenuButtonUrl(titleText, color, imageUrl);
                        }
                    }
                }
                ((BaseTitleActivity) activity).setMenuEventId(eventId);
            } catch (Exception e) {
                // Catching Exception also covers failures in base64 decoding or in button setup.
                // Whenever the catch is reached, setMenuEventId has not run, so no events are
                // routed to this handler.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void registerEvent() {
        // Each event's position is echoed to the page, so the page can tell which button fired.
        // The reply goes to mWebView and mCallbackId.
        addSubscription(RxBus.getInstance().toObservable(eventId, BusEvent.class).subscribe(new Subscriber<BusEvent>() {
            @Override
            public void onNext(BusEvent busEvent) {
                try {
                    int position = busEvent.data.getInt("position");
                    JSONObject result = new JSONObject();
                    result.put("status", true);
                    result.put("reuseCallback", true);
                    result.put("position", position);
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
