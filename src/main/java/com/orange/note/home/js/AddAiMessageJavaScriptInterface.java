/*
 * Stores an AI assistant message sent from the page in the local database and replies with the new
 * row id. Parsing and the insert both run on AsyncTask's shared thread pool, so the callback is
 * also issued from that background thread.
 */
package com.orange.note.home.js;

import android.app.Activity;
import android.os.AsyncTask;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.orange.note.common.BaseApp;
import com.orange.note.common.db.entity.AiMessage;
import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ai小助手信息存储到本地
 */
@JsBridgeName(name = "addAiMessage")
@Keep
public class AddAiMessageJavaScriptInterface extends AbsJavaScriptInterface {
    /**
     * id is written only when success is true, so a failed reply carries just status and cbId.
     */
    private void callbackToH5(WebView webView, String eventId, boolean success, Long id) {
        try {
            JSONObject json = new JSONObject();
            json.put("status", success);
            json.put("cbId", eventId);
            if (success) {
                json.put("id", id);
            }
            onCallback(webView, eventId, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doActionEvent(Activity activity, WebView webView, String originJson, String eventId) {
        // Moves the parse and the blocking database insert off the calling thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                JSONObject json = new JSONObject(originJson);
                // All four fields are required; a missing key or a non-integer mode throws
                // JSONException and the page gets status false with no id.
                String teacherId = json.getString("teacherId");
                String unitId = json.getString("unitId");
                String message = json.getString("message");
                int mode = json.getInt("mode");
                AiMessage aiMessage = new AiMessage();
                aiMessage.setMessage(message);
                aiMessage.setUnitId(unitId);
                aiMessage.setMode(mode);
                aiMessage.setTeacherId(teacherId);
                // insert returns the generated primary key, which the delete and edit bridges in
                // this package accept as "id".
                Long id = BaseApp.getInstance().getDaoSession().getAiMessageDao().insert(aiMessage);
                callbackToH5(webView, eventId, true, id);
            } catch (JSONException e) {
                e.printStackTrace();
                callbackToH5(webView, eventId, false, null);
            }
        });
    }

}
