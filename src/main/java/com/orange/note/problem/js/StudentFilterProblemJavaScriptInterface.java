/*
 * Handles studentFilterProblems by opening the student problem filter screen through ARouter with
 * the integer studentId from the params. The first call subscribes once to RxBus Intents. A
 * FILTER_STUDENT_PROBLEM_SUCCESS intent carries the chosen filters as a map under TAGS, which is
 * copied into a JSON object and sent to the page with status true and the callback id under cbId.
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
@JsAction(value = "studentFilterProblems")
public class StudentFilterProblemJavaScriptInterface extends JsBridgeHandler {

    /**
     * Guards registerEvent so at most one subscription is added per handler instance.
     */
    private volatile boolean hasRegister;

    @Override
    public void doActionEvent(AppCompatActivity activity, WebView view, String params, String callbackId) {
        // Registered before the params are parsed, so a bad studentId still leaves the
        // subscription in place.
        registerEvent(view);
        try {
            JSONObject paramJSON = new JSONObject(params);
            ARouter.getInstance().build("/problem/student_problem_filter")
                    .withInt("studentId", paramJSON.getInt("studentId"))
                    .navigation();
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
                            handleIntent(intent);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        public void handleIntent(Intent intent) {
                            try {
                                String action = intent.getAction();
                                // Only this action is handled; the teacher-side
                                // FILTER_PROBLEM_SUCCESS posted on the same bus is left to
                                // FilterProblemJavaScriptInterface.
                                if ("FILTER_STUDENT_PROBLEM_SUCCESS".equals(action)) {
                                    Map<String, Object> filterTags = (Map<String, Object>) intent.getSerializableExtra("TAGS");
                                    JSONObject result = new JSONObject();
                                    JSONObject filter = new JSONObject();
                                    for (Map.Entry<String, Object> entry : filterTags.entrySet()) {
                                        // Values are copied as they are; one that JSONObject
                                        // rejects throws JSONException and the whole reply is
                                        // dropped.
                                        filter.put(entry.getKey(), entry.getValue());
                                    }
                                    result.put("status", true);
                                    result.put("cbId", mCallbackId);
                                    result.put("filter", filter);
                                    // Replies to mCallbackId read when the intent arrives, not to
                                    // the callbackId this request was made with.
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
