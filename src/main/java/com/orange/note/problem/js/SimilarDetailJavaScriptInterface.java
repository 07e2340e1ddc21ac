/*
 * Handles gotoSimilarDetail by mapping the problem JSON in the params onto a
 * SimilarQuestionEntity, opening the similar detail screen with it through ARouter, and replying
 * status true.
 */
package com.orange.note.problem.js;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.common.http.model.SimilarQuestionEntity;
import com.orange.note.common.util.JsonUtils;
import com.orange.note.jsbridge.JsBridgeHandler;
import com.orange.note.jsbridge.annotation.JsAction;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
@JsAction(value = "gotoSimilarDetail")
public class SimilarDetailJavaScriptInterface extends JsBridgeHandler {

    @Override
    public void doActionEvent(AppCompatActivity activity, WebView view, String params, String callbackId) {
        try {
            JSONObject param = new JSONObject(params);
            // A missing or non-object problem field throws JSONException, and then the page gets
            // no reply at all, not a false status.
            JSONObject problemJSONObj = param.getJSONObject("problem");
            String problemJSONStr = problemJSONObj.toString();
            SimilarQuestionEntity questionEntity = JsonUtils.fromJson(problemJSONStr, SimilarQuestionEntity.class);
            // The entity travels under the extra key problemEntity even though its type is
            // SimilarQuestionEntity.
            ARouter.getInstance().build("/problem/similar_detail")
                    .withSerializable("problemEntity", questionEntity)
                    .navigation();
            // True means only that navigation was requested; it is sent immediately, not when the
            // detail screen closes.
            callbackToH5(view, callbackId, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void callbackToH5(WebView webView, String cbId, boolean jsSuccess) {
        try {
            JSONObject result = new JSONObject();
            result.put("status", jsSuccess);
            onCallback(webView, cbId, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
