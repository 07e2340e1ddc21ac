/*
 * Saves a key/value pair from the page into the WebStoreData table, scoped to the current teacher
 * id from AppSettings. It updates the matching row if one exists and inserts a new row otherwise,
 * then replies {status: true}.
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

@Keep
@JsBridgeName(name = "storeData")
public class StoreDataJavaScriptInterface extends AbsJavaScriptInterface {

    @Override
    public void doActionEvent(Activity activity, WebView webView, String data, String cbId) {
        try {
            JSONObject dataJsonObj = new JSONObject(data);
            // getString throws when "key" or "value" is missing. The catch then skips the database
            // write and the callback.
            String key = dataJsonObj.getString("key");
            String value = dataJsonObj.getString("value");
            WebStoreDataDao webStoreDataDao = BaseApp.getInstance().getDaoSession().getWebStoreDataDao();
            // Looks up the row by teacher id and name together, so the same key can hold a
            // separate value for each teacher.
            WebStoreData webStoreData = webStoreDataDao.queryBuilder().where(WebStoreDataDao.Properties.TeacherId
                    .eq(AppSettings.getInt("teacher_id")))
                    .where(WebStoreDataDao.Properties.Name.eq(key)).unique();
            // No row for this teacher and key yet, so a new one is created with all three fields
            // set before it is inserted.
            if(webStoreData == null){
                webStoreData = new WebStoreData();
                webStoreData.setName(key);
                webStoreData.setTeacherId(AppSettings.getInt("teacher_id"));
                webStoreData.setValue(value);
                webStoreDataDao.insert(webStoreData);
            }else{
                // An existing row keeps its id and only has its value replaced.
                webStoreData.setValue(value);
                webStoreDataDao.update(webStoreData);
            }
            JSONObject executeStatus = new JSONObject();
            executeStatus.put("status",true);
            onCallback(webView,cbId,executeStatus);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
}
