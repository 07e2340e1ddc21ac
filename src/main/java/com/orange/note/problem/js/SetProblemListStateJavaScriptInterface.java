/*
 * Handles setProblemListState for three host activities, QuestionBankActivity, PaperDetailActivity
 * and StudentProblemActivity, each treated the same way: the title bar text is set from title, and
 * state "0" shows the normal back icon while any other state shows a close icon and stores the
 * state on the activity. Other hosts are ignored. The first call also subscribes once to RxBus
 * Intents, and each PROBLEM_LIST_BAR_CHANGED intent is pushed to the page as an
 * updateProblemListState message carrying the integer state, but only while the host activity is
 * at least started.
 */
package com.orange.note.problem.js;

import androidx.lifecycle.Lifecycle;
import android.content.Intent;
import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import android.webkit.WebView;

import com.orange.note.common.RxBus;
import com.orange.note.jsbridge.JsBridgeHandler;
import com.orange.note.jsbridge.annotation.JsAction;
import com.orange.note.problem.R;
import com.orange.note.problem.ui.activity.PaperDetailActivity;
import com.orange.note.problem.ui.activity.QuestionBankActivity;
import com.orange.note.problem.ui.activity.StudentProblemActivity;

import rx.Subscriber;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
@JsAction(value = "setProblemListState")
public class SetProblemListStateJavaScriptInterface extends JsBridgeHandler {

    /**
     * Set by the first registerEvent call so only one RxBus subscription per handler forwards bar
     * changes.
     */
    private volatile boolean hasRegister;

    @Override
    public void doActionEvent(final AppCompatActivity activity, final WebView view, String params, String callbackId) {
        // Runs before the host type check, so the bar change subscription is added even for hosts
        // this handler does not otherwise update.
        registerEvent(view, activity);
        if (activity instanceof QuestionBankActivity) {
            QuestionBankActivity qbActivity = (QuestionBankActivity) activity;
            try {
                JSONObject param = new JSONObject(params);
                String title = param.getString("title");
                // Both title and state are required; if either is missing, JSONException skips
                // every update, including the title.
                String state = param.getString("state");
                // State "0" restores the back icon but leaves the stored barState as it was; e.g.
                // after "1" then "0", barState still holds "1".
                if ("0".equals(state)) {
                    qbActivity.getTitleBar().getBackIcon().setImageResource(R.drawable.common_cg_toolbar_back);
                } else {
                    qbActivity.getTitleBar().getBackIcon().setImageResource(R.drawable.problem_cg_close);
                    // Only states other than "0" are stored, kept as the string sent rather than
                    // converted to a number.
                    qbActivity.barState = state;
                }
                qbActivity.setTitleText(title);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (activity instanceof PaperDetailActivity) {
            PaperDetailActivity paperDetailActivity = (PaperDetailActivity) activity;
            try {
                JSONObject param = new JSONObject(params);
                String title = param.getString("title");
                String state = param.getString("state");
                if ("0".equals(state)) {
                    paperDetailActivity.getTitleBar().getBackIcon().setImageResource(R.drawable.common_cg_toolbar_back);
                } else {
                    paperDetailActivity.getTitleBar().getBackIcon().setImageResource(R.drawable.problem_cg_close);
                    // Same rule as for QuestionBankActivity: the state is stored in barState only
                    // when it is not "0".
                    paperDetailActivity.barState = state;
                }
                paperDetailActivity.setTitleText(title);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (activity instanceof StudentProblemActivity) {
            StudentProblemActivity studentProblemActivity = (StudentProblemActivity) activity;
            try {
                JSONObject param = new JSONObject(params);
                String title = param.getString("title");
                String state = param.getString("state");
                if ("0".equals(state)) {
                    studentProblemActivity.getTitleBar().getBackIcon().setImageResource(R.drawable.common_cg_toolbar_back);
                } else {
                    studentProblemActivity.getTitleBar().getBackIcon().setImageResource(R.drawable.problem_cg_close);
                    // Here the non-zero state goes into problemListState rather than barState.
                    studentProblemActivity.problemListState = state;
                }
                studentProblemActivity.setTitleText(title);
            } catch (JSONException e) {
                e.printStackTrace();
            }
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
                            // Every Intent on the bus arrives here; handleIntent acts only on the
                            // bar change action.
                            Intent intent = (Intent) o;
                            handleIntent(intent);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        public void handleIntent(Intent intent) {
                            try {
                                String action = intent.getAction();
                                if ("PROBLEM_LIST_BAR_CHANGED".equals(action)) {
                                    // Only notify the page while the activity is at least started
                                    if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                                        // A missing state extra is reported to the page as 0.
                                        int state = intent.getIntExtra("state", 0);
                                        JSONObject result = new JSONObject();
                                        result.put("state", state);
                                        // This is a push, not a reply: it targets the fixed id
                                        // native2H5 and passes the event name already quoted as a
                                        // JSON string literal instead of any request's callback
                                        // id.
                                        onCallback(view, "native2H5", "\"updateProblemListState\"",
                                                result);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }));
        }
    }

}
