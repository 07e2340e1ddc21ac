package com.orange.note.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.orange.note.AppTest;
import com.orange.note.common.action.ActionDispatcher;
import com.orange.note.common.widget.CenterDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Server-driven actions run by ActionDispatcher: a web action opens the web screen's route with
 * its url and title; a dialog action shows the dialog whose buttons run their own actions.
 */
public class ActionDispatcherTest extends AppTest {

    /**
     * The web screen is the web part's; its route entry is stood in here, as the generated home
     * group holds it (url and title are its string extras).
     */
    @SuppressWarnings("unchecked")
    private static void standInWebRoute() throws Exception {
        Field routes = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("routes");
        routes.setAccessible(true);
        Map<String, Integer> extras = new HashMap<>();
        extras.put("title", 8);
        extras.put("url", 8);
        ((Map<String, RouteMeta>) routes.get(null)).put("/home/home_web",
            RouteMeta.build(RouteType.ACTIVITY, Activity.class, "/home/home_web", "home", extras, -1, Integer.MIN_VALUE));
    }

    /**
     * ARouter keeps the Application it was first set up with for the whole process; the test host
     * runs one Application per test in one process, so it is pointed at this test's.
     */
    private static android.app.Application routerContext() throws Exception {
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, BaseApp.getInstance());
        return BaseApp.getInstance();
    }

    @Test
    public void webActionOpensTheWebRouteWithUrlAndTitle() throws Exception {
        standInWebRoute();
        routerContext();
        Object result = ActionDispatcher.executeJson(BaseApp.getInstance(),
            "{\"type\":\"web\",\"web\":{\"url\":\"http://127.0.0.1:18080/h5/help.html\",\"title\":\"Help\"}}");
        idle();
        assertEquals(Boolean.TRUE, result);
        Intent started = null;
        for (int i = 0; i < 40 && started == null; i++) { // interceptors may hand on from a pool thread
            Thread.sleep(50);
            idle();
            started = shadowOf(routerContext()).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals("http://127.0.0.1:18080/h5/help.html", started.getStringExtra("url"));
        assertEquals("Help", started.getStringExtra("title"));
    }

    @Test
    public void actionWithoutItsBodyIsRefused() throws Exception {
        assertEquals(Boolean.FALSE, ActionDispatcher.executeJson(BaseApp.getInstance(), "{\"type\":\"web\"}"));
        assertEquals(Boolean.FALSE, ActionDispatcher.executeJson(BaseApp.getInstance(), "{\"type\":\"dialog\"}"));
        assertEquals(null, shadowOf(routerContext()).getNextStartedActivity());
    }

    @Test
    public void dialogActionShowsTheDialogAndRunsItsButton() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActionDispatcher.executeJson(activity, "{\"type\":\"dialog\",\"dialog\":{\"style\":9,"
            + "\"title\":\"New term\",\"content\":\"Pick your classes\",\"cancelable\":true,"
            + "\"buttons\":[{\"title\":\"Got it\",\"action\":{\"type\":\"toast\",\"toast\":{\"msg\":\"Saved\"}}}]}}");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CenterDialog);
        assertTrue(dialog.isShowing());
        assertEquals("New term", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Pick your classes", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        capture(dialog.getWindow().getDecorView(), "common-action-dialog");

        LinearLayout buttons = dialog.findViewById(R.id.ll_buttons);
        assertEquals("Got it", ((TextView) buttons.getChildAt(0)).getText().toString());
        buttons.getChildAt(0).performClick();
        idle();
        assertFalse(dialog.isShowing());
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Saved", ((TextView) toast.getView().findViewById(R.id.tv_text)).getText().toString());
    }
}
