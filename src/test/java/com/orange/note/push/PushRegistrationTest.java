package com.orange.note.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.orange.note.AppTest;
import com.orange.note.common.BaseApp;
import com.umeng.message.PushAgent;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Push as the app starts it after the privacy consent: PushManager registers with the push
 * service, hands the device token to its listener (PushCallback.onError2, as PushManager calls
 * it) and routes a clicked notification's custom payload to onRegistered.
 */
public class PushRegistrationTest extends AppTest {

    private final List<String> calls = new CopyOnWriteArrayList<>();

    private final PushCallback listener = new PushCallback() {
        @Override public void onRegistered(Context context, String custom) { calls.add("payload " + custom); }
        @Override public void onAliasSet(String code, String message) { calls.add("failed " + code); }
        @Override public void onTagResult(boolean result, ITagManager.Result messages) { calls.add("tags " + result); }
        @Override public void onAliasResult(boolean result, String response) { calls.add("alias " + result); }
        @Override public void onError2(String token) { calls.add("token " + token); }
    };

    @Test
    public void consentRegistersPushAndRoutesAClickedPayload() throws Exception {
        PushManager.getInstance().setPushListener(listener);
        BaseApp.getInstance().initDeferredServices();
        for (int i = 0; i < 100 && calls.isEmpty(); i++) Thread.sleep(20);
        assertTrue(calls.get(0), calls.get(0).matches("token [0-9a-f]{44}"));

        String custom = "{\"type\":\"web\",\"web\":{\"url\":\"https://h5.example/notice/3\",\"title\":\"通知\"}}";
        UMessage clicked = new UMessage(new JSONObject().put("body",
            new JSONObject().put("after_open", "go_custom").put("custom", custom).put("title", "新通知")));
        PushAgent agent = PushAgent.getInstance(RuntimeEnvironment.getApplication());
        assertNotNull(agent.getNotificationClickHandler());
        agent.getNotificationClickHandler().handleMessage(RuntimeEnvironment.getApplication(), clicked);
        assertEquals("payload " + custom, calls.get(calls.size() - 1));
    }
}
