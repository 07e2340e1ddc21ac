package com.orange.note.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.common.BaseApp;
import com.orange.note.home.ui.activity.ReadPrivacyActivity;
import com.orange.note.stub.backend.BackendServer;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/**
 * Push as the app starts it after the privacy consent: PushManager registers with the push service
 * and hands the device token to the app's PushHandler, which uploads it for a signed-in teacher;
 * a clicked notification's custom payload is run as an action on the screen in front.
 */
public class PushRegistrationTest extends AppTest {

    private static BackendServer.Recorded awaitPushIdUpload() throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            for (BackendServer.Recorded r : backend.requests())
                if (r.path().equals("/teacher-app/api/pushId/save")) return r;
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void pushIdIsUploadedAfterLogin() throws Exception {
        AppSettings.putBoolean(AppSettings.IS_LOGIN, true);
        BaseApp.getInstance().initDeferredServices();
        BackendServer.Recorded upload = awaitPushIdUpload();
        assertNotNull(upload);
        assertTrue(upload.params().get("clientId"), upload.params().get("clientId").matches("[0-9a-f]{44}"));
    }

    @Test
    public void signedOutTeacherUploadsNoPushId() throws Exception {
        AppSettings.putBoolean(AppSettings.IS_LOGIN, false);
        BaseApp.getInstance().initDeferredServices();
        Thread.sleep(500);
        assertTrue(backend.requests().stream().noneMatch(r -> r.path().equals("/teacher-app/api/pushId/save")));
    }

    @Test
    public void clickedNotificationOpensThePageItNames() throws Exception {
        Robolectric.buildActivity(ReadPrivacyActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), ReadPrivacyActivity.class)).setup(); // the screen in front
        BaseApp.getInstance().initDeferredServices();
        // registration (and the click handler with it) is done on its own thread
        PushAgent agent = PushAgent.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 100 && agent.getNotificationClickHandler().getClass() == UmengNotificationClickHandler.class; i++) {
            Thread.sleep(20);
        }

        String custom = "{\"type\":\"web\",\"web\":{\"url\":\"http://127.0.0.1:18080/h5/notice.html\",\"title\":\"通知\"}}";
        UMessage clicked = new UMessage(new JSONObject().put("body",
            new JSONObject().put("after_open", "go_custom").put("custom", custom).put("title", "新通知")));
        agent.getNotificationClickHandler().handleMessage(RuntimeEnvironment.getApplication(), clicked);
        Intent opened = routedTo(com.orange.note.home.ui.activity.WebActivity.class); // ARouter's interceptors may hand on from a pool thread
        assertEquals("http://127.0.0.1:18080/h5/notice.html", opened.getStringExtra("url"));
        assertEquals("通知", opened.getStringExtra("title"));
    }
}
