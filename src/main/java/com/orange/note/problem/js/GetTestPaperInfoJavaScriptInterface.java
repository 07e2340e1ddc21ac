/*
 * Answers getTestPaperInfo with the paperId and paperName of the hosting PaperDetailActivity,
 * nested under paper, with status true.
 */
package com.orange.note.problem.js;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import android.webkit.WebView;

import com.orange.note.jsbridge.JsBridgeHandler;
import com.orange.note.jsbridge.annotation.JsAction;
import com.orange.note.problem.ui.activity.PaperDetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
@JsAction(value = "getTestPaperInfo")
public class GetTestPaperInfoJavaScriptInterface extends JsBridgeHandler {

    @Override
    public void doActionEvent(AppCompatActivity activity, WebView view, String params, String callbackId) {
        // When the page is hosted by any other activity nothing is sent back, so the page's
        // callback never fires.
        if (activity instanceof PaperDetailActivity) {
            try {
                JSONObject resp = new JSONObject();
                resp.put("status", true);
                JSONObject paper = new JSONObject();
                paper.put("paperId", ((PaperDetailActivity) activity).paperId);
                paper.put("paperName", ((PaperDetailActivity) activity).paperName);
                // Unlike the student info reply, no cbId is added to this payload.
                resp.put("paper", paper);
                onCallback(view, callbackId, resp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
