/*
 * Reads a value the page saved earlier for the current teacher from the WebStoreData table and
 * returns it as "value". The row is looked up by the teacher id in AppSettings together with the
 * requested key.
 */
package com.orange.note.home.js;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.orange.note.common.AppSettings;
import com.orange.note.common.BaseApp;
import com.orange.note.common.db.entity.WebStoreData;
import com.orange.note.common.db.entity.WebStoreDataDao;
import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;

import org.json.JSONException;
import org.json.JSONObject;

@JsBridgeName(name = "getStoreData")
@Keep
public class GetStoreDataJavaScriptInterface extends AbsJavaScriptInterface {

    @Override
    public void doActionEvent(Activity activity, WebView webView, String originJson, String eventId) {
        try {
            JSONObject jsonObject = new JSONObject(originJson);
            final String key = jsonObject.getString("key");
            // Both where clauses apply together, so a key saved under one teacher is not visible
            // to another; unique returns null when no row matches.
            WebStoreData webStoreData = BaseApp.getInstance().getDaoSession().getWebStoreDataDao().queryBuilder()
                    .where(WebStoreDataDao.Properties.TeacherId.eq(AppSettings.getInt("teacher_id")))
                    .where(WebStoreDataDao.Properties.Name.eq(key))
                    .unique();
            // A missing row is returned as an empty string with status true, so the page cannot
            // tell it apart from a stored empty value.
            String value = "";
            if (webStoreData != null) {
                value = webStoreData.getValue();
            }
            JSONObject cb = new JSONObject();
            cb.put("status", true);
            cb.put("value", value);
            onCallback(webView, eventId, cb);
        } catch (JSONException e) {
            // A request without "key" ends here and gets no reply.
            e.printStackTrace();
        }

    }
}
