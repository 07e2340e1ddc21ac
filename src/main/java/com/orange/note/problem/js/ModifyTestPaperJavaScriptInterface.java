/*
 * Handles modifyTestPaper by reading paperId from the params and opening the paper modification
 * screen through ARouter. The first call subscribes once to Intents on RxBus; a
 * MODIFY_TEST_PAPER_SUCCESS intent sends status true with the new paperName to the page. If
 * paperId is missing, the page is answered straight away with status false and no paperName.
 */
package com.orange.note.problem.js;

import android.content.Intent;
import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.common.RxBus;
import com.orange.note.jsbridge.JsBridgeHandler;
import com.orange.note.jsbridge.annotation.JsAction;

import rx.Subscriber;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
@JsAction(value = "modifyTestPaper")
public class ModifyTestPaperJavaScriptInterface extends JsBridgeHandler {

    /**
     * Set once registerEvent has subscribed, so repeated requests do not stack subscriptions that
     * would each send a reply.
     */
    private boolean isRegister;

    @Override
    public void doActionEvent(AppCompatActivity activity, WebView view, String params, String callbackId) {
        // Subscribes before parsing, so a later success intent is still handled even if this
        // request's params fail.
        registerEvent(view);
        try {
            JSONObject param = new JSONObject(params);
            String paperId = param.getString("paperId");
            ARouter.getInstance().build("/problem/modify_paper")
                    .withString("paperId", paperId)
                    .navigation();
        } catch (JSONException e) {
            e.printStackTrace();
            callbackToH5(view, callbackId, false, null);
        }
    }

    private void registerEvent(final WebView view) {
        if (!isRegister) {
            isRegister = true;
            addSubscription(RxBus.getDefault().toObservable(Intent.class)
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onNext(Object o) {
                            Intent intent = (Intent) o;
                            // Every Intent on the bus reaches handleIntent, which acts only on the
                            // modify success action.
                            handleIntent(intent);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        public void handleIntent(Intent intent) {
                            String action = intent.getAction();
                            if ("MODIFY_TEST_PAPER_SUCCESS".equals(action)) {
                                String paperName = intent.getStringExtra("paperName");
                                // Uses mCallbackId at the time the intent arrives rather than the
                                // callbackId passed to doActionEvent.
                                callbackToH5(view, mCallbackId, true, paperName);
                            }
                        }
                    }));
        }
    }

    private void callbackToH5(WebView webView, String cbId, boolean jsSuccess, String paperName) {
        try {
            JSONObject result = new JSONObject();
            result.put("status", jsSuccess);
            // A null paperName removes the key, so the failure reply carries only status.
            result.put("paperName", paperName);
            onCallback(webView, cbId, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
