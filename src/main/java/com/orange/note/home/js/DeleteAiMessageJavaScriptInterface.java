/*
 * Deletes locally stored AI assistant messages, either one row by id or every row matching a
 * teacher, unit and mode. The work runs on AsyncTask's shared pool, and the page is told status
 * true whenever the JSON parses, even if nothing matched.
 */
package com.orange.note.home.js;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.orange.note.common.BaseApp;
import com.orange.note.common.db.entity.AiMessage;
import com.orange.note.common.db.entity.AiMessageDao;
import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除本地数据
 */
@JsBridgeName(name = "deleteAiMessage")
@Keep
public class DeleteAiMessageJavaScriptInterface extends AbsJavaScriptInterface {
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
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                JSONObject json = new JSONObject(originJson);
                // opt getters never throw on missing keys: id defaults to 0, the strings to "" and
                // mode to -1, which the branches below treat as not given.
                long id = json.optLong("id");
                String teacherId = json.optString("teacherId");
                String unitId = json.optString("unitId");
                int mode=json.optInt("mode",-1);
                // A positive id wins; the other fields are then ignored even if present.
                if (id > 0) {
                    BaseApp.getInstance().getDaoSession().getAiMessageDao().deleteByKey(id);
                } else if (!TextUtils.isEmpty(teacherId) && !TextUtils.isEmpty(unitId) && mode!=-1) {
                    // Reached only when id is absent or not positive and teacherId, unitId and
                    // mode are all given; e.g. {"teacherId":"7","unitId":"3","mode":0} deletes
                    // every row for that teacher, unit and mode 0.
                    List<AiMessage> list = BaseApp.getInstance().getDaoSession().getAiMessageDao().queryBuilder()
                            .where(AiMessageDao.Properties.TeacherId.eq(teacherId), AiMessageDao.Properties.UnitId.eq(unitId), AiMessageDao.Properties.Mode.eq(mode))
                            .build()
                            .list();
                    // deleteInTx removes the matched rows in one transaction; the empty check
                    // skips it when nothing matched.
                    if (!list.isEmpty()) {
                        BaseApp.getInstance().getDaoSession().getAiMessageDao().deleteInTx(list);
                    }
                }
                // Also reported as success when neither branch ran, such as a request with no
                // usable fields.
                callbackToH5(webView, eventId, true);

            } catch (JSONException e) {
                e.printStackTrace();
                // Only a request that is not valid JSON ends here.
                callbackToH5(webView, eventId, false);
            }
        });
    }
}
