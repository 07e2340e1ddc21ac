/*
 * Handles the page's filterProblems request by opening the teacher filter screen through ARouter;
 * the params are not read. On the first request it subscribes once to Intents on RxBus. A
 * FILTER_PROBLEM_SUCCESS intent carries the chosen filters as a map under TAGS, which is copied
 * key by key into a JSON object and sent back with status true and the callback id.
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

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
@JsAction(value = "filterProblems")
public class FilterProblemJavaScriptInterface extends JsBridgeHandler {

    /**
     * Guards registerEvent so only one RxBus subscription is added, however many times the page
     * asks to filter.
     */
    private volatile boolean hasRegister;

    @Override
    public void doActionEvent(AppCompatActivity activity, WebView view, String params, String callbackId) {
        registerEvent(view);
        ARouter.getInstance().build("/problem/teacher_filter")
                .navigation();
    }

    private void registerEvent(final WebView view) {
        if (!hasRegister) {
            hasRegister = true;
            addSubscription(RxBus.getDefault().toObservable(Intent.class)
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onNext(Object o) {
                            Intent intent = (Intent) o;
                            // Every Intent on the bus arrives here; handleIntent acts only on the
                            // filter success action.
                            handleIntent(intent);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        public void handleIntent(Intent intent) {
                            try {
                                String action = intent.getAction();
                                if ("FILTER_PROBLEM_SUCCESS".equals(action)) {
                                    // Each map value is put into the JSON as it is; a value
                                    // JSONObject rejects, such as a NaN double, throws
                                    // JSONException and the reply is dropped.
                                    Map<String, Object> filterTags = (Map<String, Object>) intent.getSerializableExtra("TAGS");
                                    JSONObject result = new JSONObject();
                                    JSONObject filter = new JSONObject();
                                    for (Map.Entry<String, Object> entry : filterTags.entrySet()) {
                                        filter.put(entry.getKey(), entry.getValue());
                                    }
                                    result.put("status", true);
                                    // The callback id is used both as the onCallback target and
                                    // inside the payload as cbId.
                                    result.put("cbId", mCallbackId);
                                    result.put("filter", filter);
                                    // Replies to mCallbackId as read when the intent arrives, not
                                    // to the callbackId of the registering request.
                                    onCallback(view, mCallbackId, result);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }));
        }
    }

}
