/* Stand-in for the Umeng push SDK (push is not served by any registry): a plain stand-in. It keeps what the app
 * hands it and calls the app back as the SDK does; no push server is reached. */
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** A push message as the SDK hands it over: {"body":{after_open,custom,title,text,activity},"extra":{..}}. */
public class UMessage {
    public static final String NOTIFICATION_GO_APP = "go_app";
    public static final String NOTIFICATION_GO_CUSTOM = "go_custom";
    public static final String NOTIFICATION_GO_ACTIVITY = "go_activity";

    public String after_open;
    public String custom;
    public String title;
    public String text;
    public String activity;
    public Map<String, String> extra = new HashMap<>();
    private final JSONObject raw;

    public UMessage(JSONObject json) throws JSONException {
        raw = json;
        JSONObject body = json.getJSONObject("body");
        after_open = body.optString("after_open", NOTIFICATION_GO_APP);
        custom = body.optString("custom", null);
        title = body.optString("title", null);
        text = body.optString("text", null);
        activity = body.optString("activity", null);
        JSONObject ex = json.optJSONObject("extra");
        if (ex != null) {
            for (Iterator<String> it = ex.keys(); it.hasNext(); ) {
                String k = it.next();
                extra.put(k, ex.getString(k));
            }
        }
    }

    public JSONObject getRaw() {
        return raw;
    }
}
