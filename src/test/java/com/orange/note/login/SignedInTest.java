/*
 * Signs in through the phone login screen or the launcher, then builds the screen the sign-in
 * routed to from the returned Intent, so each check sees what sign-in left behind. Each test
 * changes the backend's answers with put, remove or hold. hold delays the server config so a test
 * can show that no screen opens before the config arrives. The checks cover the route chosen by
 * unit type, the upgrade offer, the box table the pen code reads, the unit switch from the profile
 * and the home header.
 */
package com.orange.note.login;

import static com.orange.note.login.LoginTest.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.home.HomePageTest;
import com.orange.note.home.R;
import com.orange.note.home.http.model.dot.BoxModal;
import com.orange.note.home.http.model.dot.StrokeModel;
import com.orange.note.home.pen.dbhelper.DotBoxManager;
import com.orange.note.home.ui.activity.AboutChengguoActivity;
import com.orange.note.home.ui.activity.HomeActivity;
import com.orange.note.home.ui.activity.PhoneLoginActivity;
import com.orange.note.home.ui.activity.SelectUnitActivity;
import com.orange.note.home.ui.activity.XiaoChengActivity;
import com.orange.note.pen.internal.BBBDotModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * What a first sign-in sets going in the same session (the server config and the box config) and
 * what the signed-in teacher sees: the institution home on its configured page, the home header,
 * and the units from the profile's 所在机构.
 */
public class SignedInTest extends AppTest {

    /** Signs in by SMS code on the login screen (/home/phone_login); returns the route the app took. */
    static Intent signInBySms(Class<? extends Activity> home) throws Exception {
        // Fills in the phone number and the code 1234 and ticks privacy before the login click, so
        // no consent dialog stops it. Returns the Intent that routedTo finds for the expected
        // screen.
        Intent login = new Intent(RuntimeEnvironment.getApplication(), PhoneLoginActivity.class);
        PhoneLoginActivity a = Robolectric.buildActivity(PhoneLoginActivity.class, login).setup().get();
        ((EditText) a.findViewById(R.id.et_phone)).setText("13800000000");
        ((EditText) a.findViewById(R.id.et_verify)).setText("1234");
        a.findViewById(R.id.iv_privacy).performClick();
        a.findViewById(R.id.tv_login).performClick();
        return routedTo(home);
    }

    private static boolean sent(String path) {
        return backend.requests().stream().anyMatch(r -> r.path().equals(path));
    }

    /** Signs in from the launcher with the server config's answer held back: the sign-in opens no screen until it is let through. */
    private static Intent signInWithTheConfigLate(Class<? extends Activity> home) throws Exception {
        // hold keeps the config answer back until the latch is counted down. The order matters:
        // wait until the request is sent, assert that nothing has been started, then release.
        // Releasing earlier could let the route appear before the null check.
        CountDownLatch config = backend.hold("/teacher-app/api/app/config/query");
        HomePageTest.tapSmsSignIn();
        waitUntil(() -> sent("/teacher-app/api/app/config/query"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        config.countDown();
        return routedTo(home);
    }

    @Test
    public void institutionTeacherLandsOnTheConfiguredPage() throws Exception {
        // The login answer is replaced with a teacher whose unitType is 2 and whose unitList is
        // empty; this routes to XiaoChengActivity, whose WebView is expected to load the
        // configured page.
        backend.put("/teacher-app/api/login/mobile", "{\"unitList\":[],\"teacher\":{\"teacherId\":10002,\"name\":\"李老师\","
            + "\"mobile\":\"13800000000\",\"unitId\":3001,\"unitName\":\"橙子培训机构\",\"unitType\":2}}");
        Intent route = signInWithTheConfigLate(XiaoChengActivity.class);
        XiaoChengActivity home = Robolectric.buildActivity(XiaoChengActivity.class, route).setup().get();
        idle();
        assertEquals("http://127.0.0.1:18080/h5/xiaocheng.html", shadowOf(home.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void newerServerVersionIsOfferedOnTheFirstSignIn() throws Exception {
        // The config answer carries an APP_UPGRADE_CONFIG built by HomePageTest.upgradeConfig.
        // Once the held config is released, HomeActivity shows the UpgradeDialogFragment.
        backend.put("/teacher-app/api/app/config/query", new com.google.gson.Gson().toJson(
            Collections.singletonMap(AppSettings.APP_UPGRADE_CONFIG, HomePageTest.upgradeConfig("9.200"))));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signInWithTheConfigLate(HomeActivity.class)).setup().get();
        idle();
        DialogFragment offer = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("UpgradeDialogFragment");
        assertTrue(offer.getDialog().isShowing());
    }

    @Test
    public void aConfigThatFailsToLoadStillOpensTheHomePage() throws Exception {
        // With the config path removed, the sign-in must still route to HomeActivity; the routedTo
        // call inside signInBySms is the only check.
        backend.remove("/teacher-app/api/app/config/query");
        signInBySms(HomeActivity.class);
    }

    @Test
    public void signInFillsTheBoxTableThePenReadsFirst() throws Exception {
        // the table keeps boxes per teacher and school: ones that no other test signs in as
        backend.put("/teacher-app/api/login/mobile", "{\"unitList\":[],\"teacher\":{\"teacherId\":10004,\"name\":\"赵老师\","
            + "\"mobile\":\"13800000000\",\"unitId\":2004,\"unitName\":\"橙子第四中学\",\"unitType\":1}}");
        signInBySms(HomeActivity.class);
        // Waits until BoxConfigManager's stored version is "7", then confirms that getConfig was
        // requested.
        waitUntil(() -> "7".equals(com.orange.note.common.action.BoxConfigManager.INSTANCE.loadVersionData().getVersion()));
        assertTrue(sent("/teacher-app/api/bmatrix/getConfig"));
        // a stroke in the box of statistic 5001 (page 1, 100..400 px, 200..280 px at 600 dpi) is
        // answered from the table, without asking the server
        StrokeModel stroke = new StrokeModel();
        BBBDotModel dot = new BBBDotModel();
        dot.pageId = 1L;
        dot.paperType = 1;
        dot.bx = 10f;
        dot.by = 10f;
        stroke.setDotList(Collections.singletonList(dot));
        // getBoxes is a suspend function, so runBlocking calls it from Java: the lambda gets the
        // scope and the continuation and passes the continuation on. One box must come back, with
        // no box coordinate list request among those recorded.
        List<BoxModal> boxes = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
            (scope, continuation) -> DotBoxManager.INSTANCE.getBoxes(stroke, continuation));
        assertEquals(1, boxes.size());
        assertFalse(backend.requests().stream().anyMatch(r -> r.path().startsWith("/teacher-app/api/bmatrix/box/coordinate/list/single")
            || r.path().equals("/teacher-app/api/bmatrix/box/coordinate/list")));
    }

    @Test
    public void profileListsTheUnitsAndSwitchesToAnother() throws Exception {
        signInBySms(HomeActivity.class);
        Intent about = new Intent(RuntimeEnvironment.getApplication(), AboutChengguoActivity.class);
        AboutChengguoActivity a = Robolectric.buildActivity(AboutChengguoActivity.class, about).setup().get();
        // siv_institution routes to SelectUnitActivity. Its list fills after the screen opens,
        // hence the wait for two rows; the current unit is first and selected.
        click(a.findViewById(R.id.siv_institution));
        SelectUnitActivity select = Robolectric.buildActivity(SelectUnitActivity.class, routedTo(SelectUnitActivity.class)).setup().get();
        LinearLayout list = select.findViewById(R.id.ll_unit_list);
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("橙子实验中学", ((TextView) list.getChildAt(0)).getText().toString());
        assertTrue(list.getChildAt(0).isSelected());
        assertFalse(list.getChildAt(1).isSelected());
        capture(select, "select-unit-profile");
        // Picking the second row finishes the screen, stores unit id 3001 and its name, and routes
        // to XiaoChengActivity.
        list.getChildAt(1).performClick();
        waitUntil(select::isFinishing);
        assertEquals(3001, (int) AppSettings.getIntOrDefault(AppSettings.UNIT_ID, 0));
        assertEquals("橙子培训机构", AppSettings.getString("unit_name"));
        routedTo(XiaoChengActivity.class);
    }

    @Test
    public void unitListErrorIsShown() throws Exception {
        backend.remove("/teacher-app/api/teacher/unit/list");
        // Started directly with a selectedUnitId extra. With the unit list path removed, the
        // backend's error text appears as a toast and no row is added.
        Intent route = new Intent(RuntimeEnvironment.getApplication(), SelectUnitActivity.class).putExtra("selectedUnitId", 2001);
        SelectUnitActivity select = Robolectric.buildActivity(SelectUnitActivity.class, route).setup().get();
        waitUntil(() -> "接口不存在".equals(lastToast()));
        assertEquals("接口不存在", lastToast());
        assertEquals(0, ((LinearLayout) select.findViewById(R.id.ll_unit_list)).getChildCount());
    }

    @Test
    public void homeHeaderShowsTheTeacherWithThePlaceholderAvatar() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signInBySms(HomeActivity.class)).setup().get();
        TextView name = home.findViewById(R.id.tv_nickname);
        // The name appears only after the screen's own load, hence the wait; the header image is
        // expected to be a BitmapDrawable.
        waitUntil(() -> "王老师".equals(name.getText().toString()));
        assertEquals("王老师", name.getText().toString());
        assertTrue(((ImageView) home.findViewById(R.id.iv_header)).getDrawable() instanceof BitmapDrawable);
        capture(home, "home-header");
    }
}
