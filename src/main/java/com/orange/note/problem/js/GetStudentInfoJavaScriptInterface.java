/*
 * Answers getStudentInfo with the studentId and studentName of the hosting StudentProblemActivity,
 * nested under student, with status true and the callback id under cbId.
 */
package com.orange.note.problem.js;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import android.webkit.WebView;

import com.orange.note.jsbridge.JsBridgeHandler;
import com.orange.note.jsbridge.annotation.JsAction;
import com.orange.note.problem.ui.activity.StudentProblemActivity;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
@JsAction(value = "getStudentInfo")
public class GetStudentInfoJavaScriptInterface extends JsBridgeHandler {

    @Override
    public void doActionEvent(AppCompatActivity activity, WebView view, String params, String callbackId) {
        // Any other host activity gets no reply at all, not even a false status, so the page's
        // callback never fires.
        if (activity instanceof StudentProblemActivity) {
            try {
                JSONObject resp = new JSONObject();
                resp.put("status", true);
                JSONObject student = new JSONObject();
                student.put("studentId", ((StudentProblemActivity) activity).studentId);
                student.put("studentName", ((StudentProblemActivity) activity).studentName);
                resp.put("student", student);
                // The callback id is repeated in the payload as well as used as the onCallback
                // target.
                resp.put("cbId", callbackId);
                onCallback(view, callbackId, resp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
