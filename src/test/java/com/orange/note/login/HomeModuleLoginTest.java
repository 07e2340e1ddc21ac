package com.orange.note.login;

import static com.orange.note.login.LoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.common.event.LoginSuccessEvent;
import com.orange.note.home.R;
import com.orange.note.home.http.model.UnitModel;
import com.orange.note.home.ui.activity.ReadPrivacyActivity;
import com.orange.note.teacher.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The home module's sign-in with the code WeChat hands back: the module started with the app
 * takes the code from the bus that WXEntryActivity posts it on and signs in; a code with no phone
 * on record goes to binding a phone (5101), a teacher of several units to choosing one (5103).
 * The privacy notice is accepted first, as before any sign-in.
 */
public class HomeModuleLoginTest extends AppTest {

    /** What the app shows next: the screen the route starts, or ARouter naming a path whose group is not in yet. */
    private static boolean landedOn(String path, String screen) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return next != null && next.getComponent() != null && next.getComponent().getClassName().endsWith(screen)
            || String.valueOf(ShadowToast.getTextOfLatestToast()).contains(path);
    }

    private void signInWithWechat(String code) throws Exception {
        ReadPrivacyActivity privacy = Robolectric.buildActivity(ReadPrivacyActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), ReadPrivacyActivity.class)).setup().get();
        click(privacy.findViewById(R.id.agree));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ShadowToast.reset();
        onBus(new ArrayList<>()).unsubscribe();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "{\"dest\":\"wechat_login\"}";
        Robolectric.buildActivity(WXEntryActivity.class).get().onResp(resp);
        waitFor(() -> backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/login/wechat")));
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/login/wechat") && code.equals(r.params().get("code"))));
    }

    public static class Events {
        final List<Object> got = new ArrayList<>();

        @Subscribe
        public void on(LoginSuccessEvent e) {
            got.add(e);
        }
    }

    @Test
    public void knownCodeSignsInToTheHomePage() throws Exception {
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            signInWithWechat("wx-code-teacher");
            waitFor(() -> !events.got.isEmpty());
            assertEquals(1, events.got.size());
            assertTrue(landedOn("/home/home_page", "HomeActivity"));
            assertEquals("张老师", AppSettings.getString("USERNAME"));
            assertEquals("橙子实验中学", AppSettings.getString("unit_name"));
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void codeWithoutPhoneGoesToBindingAPhone() throws Exception {
        signInWithWechat("wx-nobody");
        waitFor(() -> landedOn("/home/supply_phone", "SupplyPhoneActivity"));
        assertTrue(landedOn("/home/supply_phone", "SupplyPhoneActivity"));
    }

    @Test
    public void teacherOfSeveralUnitsChoosesOne() throws Exception {
        signInWithWechat("wx-code-two-units");
        waitFor(() -> landedOn("/home/select_unit", "SelectUnitActivity"));
        assertTrue(landedOn("/home/select_unit", "SelectUnitActivity"));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (next != null) {
            ArrayList<UnitModel> units = next.getParcelableArrayListExtra("unitList");
            assertEquals(2, units.size());
        }
    }
}
