package com.orange.note.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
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

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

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

    @SuppressWarnings("unchecked")
    @Test
    public void clickedNotificationOpensThePageItNames() throws Exception {
        // the web screen's route entry, as the generated home group holds it (not in the build yet)
        Field routes = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("routes");
        routes.setAccessible(true);
        Map<String, Integer> extras = new HashMap<>();
        extras.put("title", 8);
        extras.put("url", 8);
        ((Map<String, RouteMeta>) routes.get(null)).put("/home/home_web",
            RouteMeta.build(RouteType.ACTIVITY, Activity.class, "/home/home_web", "home", extras, -1, Integer.MIN_VALUE));
        Robolectric.buildActivity(ReadPrivacyActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), ReadPrivacyActivity.class)).setup(); // the screen in front
        // ARouter keeps the Application it first started with; the test host makes one per test
        Field routerContext = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        routerContext.setAccessible(true);
        routerContext.set(null, BaseApp.getInstance());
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
        Intent opened = null;
        for (int i = 0; i < 40 && opened == null; i++) { // ARouter's interceptors may hand on from a pool thread
            Thread.sleep(50);
            idle();
            opened = shadowOf(BaseApp.getInstance()).getNextStartedActivity();
        }
        assertNotNull(opened);
        assertEquals("http://127.0.0.1:18080/h5/notice.html", opened.getStringExtra("url"));
        assertEquals("通知", opened.getStringExtra("title"));
    }
}
