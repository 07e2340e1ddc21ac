/*
 * Gives the page the problem being edited: when EditProblemActivity hosts it, that activity's
 * problemType, editText and imageUrl are sent back as type, text and imgUrl with status true.
 */
package com.orange.note.camera.js;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.orange.note.camera.ui.activity.EditProblemActivity;
import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
@JsBridgeName(name = "getEditQuestion")
public class GetEditQuestionJavaScriptInterface extends AbsJavaScriptInterface {
	@Override
	public void doActionEvent(Activity activity, WebView webView, String msg, String cbId) {
		// Other host activities get no reply.
		if (activity instanceof EditProblemActivity) {
			try {
				// If building the reply throws JSONException, the empty catch means no callback is
				// sent at all.
				JSONObject json = new JSONObject();
				json.put("status", true);
				json.put("type", ((EditProblemActivity) activity).problemType);
				json.put("text", ((EditProblemActivity) activity).editText);
				json.put("imgUrl", ((EditProblemActivity) activity).imageUrl);
				onCallback(mWebView, mCallbackId, json);
			} catch (JSONException e) {
			}
		}
	}
}
