/* Stand-in for the Umeng push SDK (push is not served by any registry): a plain stand-in. It keeps what the app
 * hands it and calls the app back as the SDK does; no push server is reached. */
package com.umeng.message;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.tag.TagManager;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * register() hands the app a device token made from the app key and the package (the token's
 * form: 44 hex digits); without an app key it fails as the SDK does. Aliases and tags are kept.
 * A clicked notification reaches the app through getNotificationClickHandler().handleMessage.
 */
public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private final TagManager tagManager = new TagManager();
    private final Map<String, String> aliases = new HashMap<>();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();
    private String registrationId;
    private int appStarts;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent(context);
        return instance;
    }

    public void register(IUmengRegisterCallback callback) {
        String key = UMConfigure.getAppKey();
        if (key == null || key.isEmpty()) {
            callback.onFailure("-1", "appkey is empty");
            return;
        }
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((key + ":" + context.getPackageName()).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 22; i++) sb.append(String.format("%02x", d[i]));
            registrationId = sb.toString();
        } catch (Exception e) {
            callback.onFailure("-2", String.valueOf(e));
            return;
        }
        callback.onSuccess(registrationId);
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callBack) {
        aliases.put(type, alias);
        if (callBack != null) callBack.onMessage(true, "");
    }

    public Map<String, String> getAliases() {
        return new HashMap<>(aliases);
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return clickHandler;
    }

    public void onAppStart() {
        appStarts++;
    }
}
