/*
 * Opens the student-info editing screen for the student in the page's data, then reports the edit
 * back to the page. Each call stores the newest callback id and subscribes to Intent events on
 * RxBus if no subscription is live. When a MODIFY_STUDENT_INFO intent arrives, its student fields
 * go to the page and the subscription is dropped, so the next call registers again. Malformed
 * input answers the page at once with a failed status.
 */
package com.orange.note.home.js;

import android.content.Intent;
import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import android.webkit.WebView;

import com.orange.note.common.RxBus;
import com.orange.note.jsbridge.JsBridgeHandler;
import com.orange.note.jsbridge.annotation.JsAction;

import rx.Subscriber;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改绑定的学生信息
 */
@Keep
@JsAction(value = "modifyStudentInfo")
public class ModifyStudentInfoJavaScriptInterface extends JsBridgeHandler {

    /**
     * True while an RxBus subscription is live; this keeps repeated calls from subscribing twice.
     */
    private boolean hasRegister;
    /**
     * The subscriber reads this field, so the reply goes to the most recent call rather than to
     * the call that registered.
     */
    private String mCallbackId;

    @Override
    public void doActionEvent(AppCompatActivity activity, WebView webView, String data, String mCallbackId) {
        this.mCallbackId = mCallbackId;
        // Subscribes before parsing, so the listener exists by the time the editing screen posts
        // its result.
        registerEvent(webView);
        try {
            JSONObject jsonObject = new JSONObject(data);
            String studentStr = jsonObject.getString("student");
            // The student arrives as a JSON string nested inside the data, so it is parsed a
            // second time.
            JSONObject studentObj = new JSONObject(studentStr);
            int studentId = studentObj.getInt("studentId");
            String studentName = studentObj.getString("studentName");

            com.alibaba.android.arouter.launcher.ARouter.getInstance()
                    .build("/home/student_info_modify")
                    .withInt("studentId", studentId)
                    .withString("studentName", studentName)
                    .navigation();
        } catch (JSONException e) {
            e.printStackTrace();
            callbackToH5(webView, mCallbackId, false, 0, 0, null);
        }
    }

    private void registerEvent(final WebView webView) {
        if (!hasRegister) {
            hasRegister = true;
            addSubscription(RxBus.getInstance().toObservable(Intent.class)
                    .subscribe(new Subscriber<Intent>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Intent intent) {
                            if ("MODIFY_STUDENT_INFO".equals(intent.getAction())) {
                                int studentId = intent.getIntExtra("studentId", 0);
                                String studentName = intent.getStringExtra("studentName");
                                int operatorType = intent.getIntExtra("operatorType", 0);
                                callbackToH5(webView, mCallbackId, true, operatorType, studentId, studentName);

                                // 回调后取消订阅
                                hasRegister = false;
                                unsubscribe();
                            }
                        }
                    }));
        }
    }

    private void callbackToH5(WebView webView, String mCallbackId, boolean status, int operatorType, int studentId, String studentName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", status);
            jsonObject.put("operatorType", operatorType);

            JSONObject studentObj = new JSONObject();
            // Any other operatorType sends an empty student object. The failure path passes 0, so
            // it sends studentId 0; because put with a null value removes the key, studentName is
            // left out.
            if (operatorType == 0) {
                studentObj.put("studentId", studentId);
                studentObj.put("studentName", studentName);
            }
            jsonObject.put("student", studentObj);
            onCallback(webView, mCallbackId, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
