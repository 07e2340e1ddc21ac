/*
 * Takes the page's edited question and returns it to the host activity. The type goes into the
 * result Intent directly, while the text is parked in TempStore under a random UUID and only that
 * key goes into the Intent. The page is told status true before the activity finishes, or status
 * false if the message cannot be parsed.
 */
package com.orange.note.camera.js;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.orange.note.common.action.TempStore;
import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
@JsBridgeName(name = "saveEditQuestion")
public class SaveEditQuestionJavaScriptInterface extends AbsJavaScriptInterface {

	/**
	 * The reply carries the status and also echoes cbId inside the JSON; a JSONException here is
	 * only printed.
	 */
	private void callbackToH5(WebView webView, String cbId, boolean status) {
		try {
			JSONObject json = new JSONObject();
			json.put("status", status);
			json.put("cbId", cbId);
			onCallback(webView, cbId, json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void doActionEvent(Activity activity, WebView webView, String msg, String cbId) {
		try {
			JSONObject json = new JSONObject(msg);
			// getString throws if type or text is missing, which skips the Intent and the finish
			// and leads to the status false reply.
			String type = json.getString("type");
			String text = json.getString("text");
			Intent intent = new Intent();
			intent.putExtra("type", type);
			// The receiver must read the text from TempStore using the uuid extra, since the
			// Intent itself carries only the key.
			String uuid = UUID.randomUUID().toString();
			TempStore.getInstance().put(uuid, text);
			intent.putExtra("uuid", uuid);
			// The page is answered before the activity is finished.
			callbackToH5(webView, cbId, true);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		} catch (JSONException e) {
			e.printStackTrace();
			callbackToH5(webView, cbId ,false);
		}
	}
}
