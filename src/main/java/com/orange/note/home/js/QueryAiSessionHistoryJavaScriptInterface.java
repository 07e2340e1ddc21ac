/*
 * Fetches locally stored AI chat messages for one teacher, unit and mode one page at a time,
 * newest first, and returns them to the web page. The work runs on AsyncTask's shared thread pool,
 * so the database queries and onCallback both happen off the calling thread. minId selects the
 * page: zero fetches the newest messages, and any other value fetches only messages with a smaller
 * id. A further count query then decides whether an older page exists.
 */
package com.orange.note.home.js;

import android.app.Activity;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.orange.note.common.BaseApp;
import com.orange.note.common.db.entity.AiMessage;
import com.orange.note.common.db.entity.AiMessageDao;
import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;

import org.json.JSONException;
import org.json.JSONObject;

@JsBridgeName(name = "queryAiSessionHistory")
public class QueryAiSessionHistoryJavaScriptInterface extends AbsJavaScriptInterface {

    @Override
    public void doActionEvent(Activity activity, WebView webView, String jsonParam, String callbackId) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                JSONObject jsonObject = new JSONObject(jsonParam);
                int pageSize = jsonObject.getInt("pageSize");
                String teacherId = jsonObject.getString("teacherId");
                String unitId = jsonObject.getString("unitId");
                // minId is optional and defaults to 0, which selects the first page. Passing the
                // smallest id already received restricts the next query to older rows, so paging
                // walks backward through ids.
                Long minId = jsonObject.optLong("minId", 0);
                int mode = jsonObject.getInt("mode");
                AbstractDao aiMessageDao = BaseApp.getInstance().getDaoSession().getAiMessageDao();
                List<AiMessage> aiMessages;
                if (minId == 0) {
                    aiMessages = aiMessageDao.queryBuilder().where(
                            AiMessageDao.Properties.TeacherId.eq(teacherId),
                            AiMessageDao.Properties.UnitId.eq(unitId),
                            AiMessageDao.Properties.Mode.eq(mode)
                    ).limit(pageSize).orderDesc(AiMessageDao.Properties.Id).build().list();
                } else {
                    aiMessages = aiMessageDao.queryBuilder().where(
                            AiMessageDao.Properties.Id.lt(minId),
                            AiMessageDao.Properties.TeacherId.eq(teacherId),
                            AiMessageDao.Properties.UnitId.eq(unitId),
                            AiMessageDao.Properties.Mode.eq(mode)
                    ).limit(pageSize).orderDesc(AiMessageDao.Properties.Id).build().list();
                }
                boolean hasNext = false;
                // A page shorter than pageSize means nothing older remains, so the count query is
                // skipped and hasNext stays false. Example: with pageSize 20, a page of 20 rows
                // ending at id 101 triggers a count of matching rows whose id is below 101, and
                // any such row sets hasNext.
                if (aiMessages.size() == pageSize) {
                    AiMessage lastAiMessage = aiMessages.get(aiMessages.size() - 1);
                    long count = aiMessageDao.queryBuilder().where(
                            AiMessageDao.Properties.Id.lt(lastAiMessage.getId()),
                            AiMessageDao.Properties.TeacherId.eq(teacherId),
                            AiMessageDao.Properties.UnitId.eq(unitId),
                            AiMessageDao.Properties.Mode.eq(mode)
                    ).limit(pageSize).orderDesc(AiMessageDao.Properties.Id).count();
                    if (count > 0) {
                        hasNext = true;
                    }
                }
                JSONObject result = new JSONObject();
                result.put("status", true);
                // messageList holds JSON text produced by fastjson, so the page receives a string
                // it must parse, not a nested array.
                result.put("messageList", JSON.toJSONString(aiMessages));
                result.put("hasNext", hasNext);
                onCallback(webView, callbackId, result);
            } catch (JSONException e) {
                e.printStackTrace();
                try {
                    JSONObject result = new JSONObject();
                    result.put("status", false);
                    onCallback(webView, callbackId, result);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
