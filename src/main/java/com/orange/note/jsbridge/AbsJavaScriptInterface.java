/*
 * Base for native handlers of page calls. onActionEvent drops a call when the activity is null,
 * finishing or destroyed, when the WebView is null, or when the handler is destroyed; otherwise it
 * runs the subclass's doActionEvent on the UI thread. Results go back through the onCallback
 * overloads, which all end in the five-argument one that posts a javascript: URL to the WebView.
 * onDestroy sets the destroyed flag, after which onActionEvent and onCallback return early, and it
 * unsubscribes whatever subclasses added through addSubscription.
 */
package com.orange.note.jsbridge;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.MainThread;

import org.json.JSONObject;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class AbsJavaScriptInterface implements JavaScriptInterface {
    private static final String TAG = "AbsJavaScriptInterface";

    protected WebView mWebView;
    /**
     * Holds the callback id of the latest accepted call. The two-argument onCallback answers to
     * it, so when calls overlap it names the newest one.
     */
    protected String mCallbackId;
    protected String eventId;
    private boolean isDestroyed;
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    protected void addSubscription(Subscription subscription) {
        // Reads the field once because onDestroy sets it to null; after destroy the subscription
        // is not added.
        CompositeSubscription compositeSubscription = this.compositeSubscription;
        if (compositeSubscription != null) {
            compositeSubscription.add(subscription);
        }
    }

    @Override
    public void onActionEvent(final Activity activity, final WebView webView, final String data, final String callbackId) {
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())
                || webView == null || isDestroyed) {
            Log.e(TAG, "activity or webView is null, or js bridge is destroyed");
            return;
        }
        this.mCallbackId = callbackId;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doActionEvent(activity, webView, data, callbackId);
            }
        });
    }

    @MainThread
    public abstract void doActionEvent(Activity activity, WebView webView, String data, String callbackId);

    protected void registerEvent() {

    }

    public void onCallback(final WebView webView, final String id, final JSONObject jsonObject) {
        // Arguments are positional: CALLBACK_NAME fills the id slot and the callback id fills the
        // jsonStr slot. So callback id 7 yields window.<bridge>["callback"](7,<json>) in the page.
        onCallback(webView, JsBridgeConstants.CALLBACK_NAME, id, jsonObject);
    }

    public void onCallback(final WebView webView, final JSONObject jsonObject) {
        onCallback(webView, mCallbackId, jsonObject);
    }

    public void onCallback(final WebView webView, final String id, final String jsonStr, final JSONObject jsonObject) {
        onCallback(webView, JsBridgeConstants.JS_BRIDGE_NAME, id, jsonStr, jsonObject);
    }

    @Override
    public void onCallback(final WebView webView, final String methodListName, final String id, final String jsonStr, final JSONObject jsonObject) {
        if (webView == null || isDestroyed) {
            Log.e(TAG, "webView is null or js bridge is destroyed");
            return;
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl(String.format("javascript:if(window." + methodListName + " != undefined) {window."
                            + methodListName + "[%s](%s,%s)}", toJsStringLiteral(id), jsonStr, jsonObject.toString()));
                }
            }
        });
    }

    private static String toJsStringLiteral(String value) {
        // JSONObject.quote makes a quoted JS string. Percent signs become a JS unicode escape so
        // they are not read as URL escapes when the javascript: URL loads; for example, a%20b
        // still arrives in the page as a%20b.
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    @Override
    public void onDestroy() {
        CompositeSubscription compositeSubscription = this.compositeSubscription;
        if (compositeSubscription != null && !compositeSubscription.isUnsubscribed()) {
            this.compositeSubscription.unsubscribe();
            this.compositeSubscription = null;
        }
        this.mWebView = null;
        this.isDestroyed = true;
    }

    void setWebView(WebView webView) {
        this.mWebView = webView;
    }

    void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
