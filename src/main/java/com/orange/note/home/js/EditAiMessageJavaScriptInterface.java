/*
 * Overwrites a stored AI assistant message with the values the page sends and reports whether the
 * request could be parsed. Unlike the add and delete bridges, the update runs directly on the
 * calling thread.
 */
package com.orange.note.home.js;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.orange.note.common.BaseApp;
import com.orange.note.common.db.entity.AiMessage;
import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ai信息更新本地数据
 */
@JsBridgeName(name = "editAiMessage")
@Keep
public class EditAiMessageJavaScriptInterface extends AbsJavaScriptInterface {
    private void callbackToH5(WebView webView, String eventId, boolean success) {
        try {
            JSONObject json = new JSONObject();
            json.put("status", success);
            json.put("cbId", eventId);
            onCallback(webView, eventId, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doActionEvent(Activity activity, WebView webView, String originJson, String eventId) {
        try {
            JSONObject json = new JSONObject(originJson);
            // Every field is required, because a fresh entity is built from them and passed to
            // update as a whole; a missing key throws and the page gets status false.
            long id = json.getLong("id");
            String message = json.getString("message");
            String teacherId = json.getString("teacherId");
            String unitId = json.getString("unitId");
            int mode = json.getInt("mode");
            AiMessage aiMessage = new AiMessage();
            aiMessage.setId(id);
            aiMessage.setTeacherId(teacherId);
            aiMessage.setUnitId(unitId);
            aiMessage.setMode(mode);
            aiMessage.setMessage(message);
            // The row is matched by id, the primary key returned by the add bridge's insert.
            BaseApp.getInstance().getDaoSession().getAiMessageDao().update(aiMessage);
            callbackToH5(webView,eventId,true);
        } catch (JSONException e) {
            e.printStackTrace();
            callbackToH5(webView,eventId,false);
        }
    }
}
