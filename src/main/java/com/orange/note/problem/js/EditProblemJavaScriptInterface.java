/*
 * Handles the page's editProblem request by turning the problem JSON in the params into a
 * ProblemEntity and opening the problem detail screen through ARouter with that entity, its
 * courseType and an edit permission. The permission is false when the host is a
 * StudentProblemActivity and true otherwise. On the first request it also subscribes once to
 * Intents posted on RxBus. An EDIT_PROBLEM_SUCCESS intent is turned back into JSON with the edited
 * problem and a purpose string and sent to the page as the reply.
 */
package com.orange.note.problem.js;

import android.content.Intent;
import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.common.RxBus;
import com.orange.note.common.http.model.ProblemEntity;
import com.orange.note.common.util.JsonUtils;
import com.orange.note.jsbridge.JsBridgeHandler;
import com.orange.note.jsbridge.annotation.JsAction;
import com.orange.note.problem.ui.activity.StudentProblemActivity;

import rx.Subscriber;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
@JsAction(value = "editProblem")
public class EditProblemJavaScriptInterface extends JsBridgeHandler {

    /**
     * Set on the first request so the RxBus subscription is added only once per handler instance;
     * later requests reuse it.
     */
    private boolean hasRegister;

    @Override
    public void doActionEvent(AppCompatActivity activity, WebView view, String params, String callbackId) {
        // Registered before parsing, so the subscription exists even if these params turn out to
        // be invalid.
        registerEvent(view, activity);
        try {
            boolean canEdit = true;
            if (activity instanceof StudentProblemActivity) {
                canEdit = false;
            }
            JSONObject param = new JSONObject(params);
            JSONObject problemJSONObj = param.getJSONObject("problem");
            String problemJSONStr = problemJSONObj.toString();
            // JsonUtils.fromJson maps the nested problem object onto ProblemEntity; its courseType
            // is also passed as a separate route extra.
            ProblemEntity problemEntity = JsonUtils.fromJson(problemJSONStr, ProblemEntity.class);
            ARouter.getInstance().build("/problem/problem_detail")
                    .withSerializable("problemEntity", problemEntity)
                    .withString("courseType", problemEntity.courseType)
                    .withBoolean("canEdit", canEdit)
                    .navigation();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void registerEvent(final WebView view, final AppCompatActivity activity) {
        if (!hasRegister) {
            hasRegister = true;

            addSubscription(RxBus.getDefault().toObservable(Intent.class)
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onNext(Object o) {
                            // Every Intent posted on RxBus reaches this subscriber, so
                            // handleIntent filters by action.
                            Intent intent = (Intent) o;
                            handleIntent(intent);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        public void handleIntent(Intent intent) {
                            try {
                                String action = intent.getAction();
                                if ("EDIT_PROBLEM_SUCCESS".equals(action)) {
                                    ProblemEntity problemEntity = (ProblemEntity) intent.getSerializableExtra("problemEntity");
                                    String purpose = intent.getStringExtra("purpose");
                                    JSONObject results = new JSONObject();
                                    results.put("status", true);
                                    // The entity is serialized with JsonUtils and parsed again so
                                    // the page receives it as a nested object rather than a
                                    // string.
                                    results.put("problem", new JSONObject(JsonUtils.toJson(problemEntity)));
                                    results.put("purpose", purpose);
                                    // Uses mCallbackId as it stands when the intent arrives, not
                                    // the callbackId of the request that registered the
                                    // subscription.
                                    onCallback(view, mCallbackId, results);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }));
        }
    }

}
