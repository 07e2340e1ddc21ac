/*
 * Robolectric tests of HomeActivity's tab host and of the ways other screens reach it. There are
 * two ways to get a home page. open() builds one directly from a plain Intent. signIn() walks
 * through the splash screen, the privacy dialog and SMS login, builds the home page from the
 * intent the login routed to, and waits until courseware_id is stored. Screens opened from home
 * are built from their routed intents after the home controller is paused and stopped.
 * bringForward then delivers the next home route to that same controller as a new intent. backend
 * records every request in order, which homeInfoAfter uses to find the reload after a change.
 */
package com.orange.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.common.BaseApp;
import com.orange.note.common.action.ConfigLoader;
import com.orange.note.common.event.HomeTabCheckEvent;
import com.orange.note.common.event.ResourceTabCheckEvent;
import com.orange.note.common.event.StudentIdentity;
import com.orange.note.common.settings.ApolloSettings;
import com.orange.note.home.ui.activity.AboutChengguoActivity;
import com.orange.note.home.ui.activity.AddSuccessActivity;
import com.orange.note.home.ui.activity.CoursewareDetailActivity;
import com.orange.note.home.ui.activity.HomeActivity;
import com.orange.note.home.ui.activity.PhoneLoginActivity;
import com.orange.note.home.ui.activity.SplashActivity;
import com.orange.note.home.ui.fragment.ResourceFragment;
import com.orange.note.home.ui.fragment.WrongFragment;
import com.orange.note.stub.backend.BackendServer;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/**
 * The home page's tab host (/home/home_page), started with the plain Intent ARouter builds for
 * that route, or from the launcher after an SMS sign-in; what its callers route and post to it.
 */
public class HomePageTest extends AppTest {
    /**
     * This is the request whose subjectId and schoolYearId parameters show which subject and year
     * the home cards were loaded for.
     */
    private static final String HOME_INFO = "/teacher-app/api/statistics/current/correct/courseware/info";

    /** From the launcher: privacy agreed, signed in by SMS on the login screen, on the home page it routes to. */
    static ActivityController<HomeActivity> signIn() throws Exception {
        tapSmsSignIn();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, routedTo(HomeActivity.class)).setup();
        // A stored courseware_id is the point at which signIn() treats the home page as loaded.
        waitUntil(() -> AppSettings.getString("courseware_id") != null);
        return home;
    }

    /** From the launcher: privacy agreed, the SMS code asked for and 登录 tapped on the login screen. */
    public static void tapSmsSignIn() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The null check on the dialog matters because no dialog exists until the splash screen
        // shows its privacy prompt.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.cv_confirm) != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.cv_confirm));
        // The login screen is built from the exact intent the splash screen routed, so any extras
        // it carries are kept.
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class, routedTo(PhoneLoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000000");
        // The code is requested first; then BackendServer.SMS_CODE, the code the backend accepts,
        // is typed in.
        login.findViewById(R.id.tv_verify).performClick();
        ((EditText) login.findViewById(R.id.et_verify)).setText(BackendServer.SMS_CODE);
        login.findViewById(R.id.iv_privacy).performClick();
        login.findViewById(R.id.tv_login).performClick();
    }

    /** The open home page is the task's one (singleTask): Android hands it the route and brings it forward. */
    private static void bringForward(ActivityController<HomeActivity> home, Intent route) throws Exception {
        // This reads the launch mode declared for the routed component. If it is not singleTask,
        // the test fails, because reusing the existing controller would then not match what
        // Android does.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(route.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        // Android calls onNewIntent on a stopped singleTask activity after restarting it and
        // before onResume, so the calls are made in that order.
        home.restart().newIntent(route).resume();
        idle();
    }

    private static View tab(HomeActivity home, String path) {
        // Each tab's fragment is tagged with its route path. requireView throws if that fragment
        // has not created its view yet.
        return home.getSupportFragmentManager().findFragmentByTag(path).requireView();
    }

    private static String page(HomeActivity home, String path) {
        ViewPager pages = tab(home, path).findViewById(R.id.view_pager);
        // The current page's title is returned, so tests compare the label the user sees rather
        // than a page index.
        return pages.getAdapter().getPageTitle(pages.getCurrentItem()).toString();
    }

    /** The profile, opened from the home tab's teacher card, in front of the home page. */
    private static AboutChengguoActivity profile(ActivityController<HomeActivity> home) throws Exception {
        click(tab(home.get(), "/home/home_fragment").findViewById(R.id.ll_user_info));
        Intent route = routedTo(AboutChengguoActivity.class);
        // The home page is paused and stopped as it would be behind the profile, which
        // bringForward can then restart.
        home.pause().stop();
        return Robolectric.buildActivity(AboutChengguoActivity.class, route).setup().get();
    }

    /** Picks the item at index in the list dialog showing and confirms it. */
    private static void pick(int index) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        // waitUntil holds until the list has a row at the given index; the following layout, 800
        // px tall, makes that row's view holder exist. findViewHolderForAdapterPosition returns
        // null for rows that were not laid out.
        waitUntil(() -> list.getAdapter().getItemCount() > index);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 800);
        idle();
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
        dialog.findViewById(com.orange.note.common.R.id.tv_confirm).performClick();
    }

    /** The home info the page asks for after the request count was before. */
    private static BackendServer.Recorded homeInfoAfter(int before) throws InterruptedException {
        // skip(before) drops every request sent up to the mark, including the first home info load
        // at sign-in, so only a reload after the change counts.
        waitUntil(() -> backend.requests().stream().skip(before).anyMatch(r -> r.path().equals(HOME_INFO)));
        // This returns the first matching request after the mark, or null if none was recorded.
        return backend.requests().stream().skip(before).filter(r -> r.path().equals(HOME_INFO)).findFirst().orElse(null);
    }

    private HomeActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void tabBarSwitchesTabs() throws Exception {
        HomeActivity a = open();
        // Tab indexes used in these tests: 0 is the home tab, 2 the wrong-book tab and 3 the
        // resource tab.
        assertEquals(0, a.getCurrentTab());
        assertTrue(a.findViewById(R.id.tv_tab_home).isSelected());
        click(a.findViewById(R.id.tv_tab_wrong));
        assertEquals(2, a.getCurrentTab());
        assertTrue(a.findViewById(R.id.tv_tab_wrong).isSelected());
        assertTrue(!a.findViewById(R.id.tv_tab_home).isSelected());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("/wrong/wrong_fragment") instanceof WrongFragment);
        capture(a, "home-tabs");
        // 资源 tab: its four pages (curated papers, question bank, school papers, my papers)
        click(a.findViewById(R.id.tv_tab_resource));
        Fragment resource = a.getSupportFragmentManager().findFragmentByTag("/resource/resource_fragment");
        assertTrue(resource instanceof ResourceFragment);
        idle();
        ViewPager pages = resource.requireView().findViewById(R.id.view_pager);
        assertEquals(4, pages.getAdapter().getCount());
        assertEquals("我的组卷", pages.getAdapter().getPageTitle(3).toString());
        // Page index 3 of the resource tab is 我的组卷, as the title check above shows.
        EventBus.getDefault().post(new ResourceTabCheckEvent(3));
        idle();
        assertEquals(3, pages.getCurrentItem());
    }

    @Test
    public void tabCheckEventSelectsTabAndBadIndexIsIgnored() {
        HomeActivity a = open();
        EventBus.getDefault().post(new HomeTabCheckEvent(3));
        idle();
        assertEquals(3, a.getCurrentTab());
        // Index 9 lies outside the tabs, and the assertion below shows the selection staying on
        // tab 3.
        EventBus.getDefault().post(new HomeTabCheckEvent(9));
        idle();
        assertEquals(3, a.getCurrentTab());
    }

    @Test
    public void addSuccessWatchBringsTheOpenHomePageForwardOnItsWrongBook() throws Exception {
        ActivityController<HomeActivity> home = signIn();
        // ARouter builds and starts the route. routedTo then returns its intent, so the
        // add-success screen can be built by hand behind the stopped home page.
        ARouter.getInstance().build("/home/add_success").withString("studentId", "31").withString("classId", "804").navigation();
        Intent route = routedTo(AddSuccessActivity.class);
        home.pause().stop();
        AddSuccessActivity added = Robolectric.buildActivity(AddSuccessActivity.class, route).setup().get();
        click(added.findViewById(R.id.tv_watch));
        bringForward(home, routedTo(HomeActivity.class));
        assertEquals(2, home.get().getCurrentTab());
        assertEquals("拍录", page(home.get(), "/wrong/wrong_fragment"));
        // After the wrong-book tab is shown, no sticky StudentIdentity event is left on the bus.
        assertNull(EventBus.getDefault().getStickyEvent(StudentIdentity.class));
    }

    @Test
    public void profileMyPapersLandsOnTheResourceTabsMyPapers() throws Exception {
        ActivityController<HomeActivity> home = signIn();
        AboutChengguoActivity about = profile(home);
        click(about.findViewById(R.id.my_paper));
        bringForward(home, routedTo(HomeActivity.class));
        assertEquals(3, home.get().getCurrentTab());
        assertEquals("我的组卷", page(home.get(), "/resource/resource_fragment"));
    }

    @Test
    public void pickingAnotherSubjectReloadsTheCardsForIt() throws Exception {
        HomeActivity home = signIn().get();
        click(tab(home, "/home/home_fragment").findViewById(R.id.ll_subject_info));
        // The mark is taken after the dialog opens and before the pick, so the reload found later
        // was caused by the pick.
        int before = backend.requests().size();
        pick(1);
        // Row 1 of the subject list carries id "3", and the reload must request that same subject.
        assertEquals("3", AppSettings.getString("subject_id"));
        BackendServer.Recorded reload = homeInfoAfter(before);
        assertNotNull(reload);
        assertEquals("3", reload.params().get("subjectId"));
    }

    @Test
    public void schoolYearChangeInTheProfileReloadsTheCardsForIt() throws Exception {
        ActivityController<HomeActivity> home = signIn();
        AboutChengguoActivity about = profile(home);
        click(about.findViewById(R.id.siv_school_year));
        int before = backend.requests().size();
        // Row 1 of the year list carries id "2023", which must then appear in the reload's
        // schoolYearId.
        pick(1);
        assertEquals("2023", AppSettings.getString("schoolYearId"));
        BackendServer.Recorded reload = homeInfoAfter(before);
        assertNotNull(reload);
        assertEquals("2023", reload.params().get("schoolYearId"));
    }

    @Test
    public void clickedPushWithNoScreenOpenEndsOnItsPage() throws Exception {
        // The home page is destroyed so that no activity is current, which forces the push click
        // to route through a fresh home page.
        signIn().pause().stop().destroy();
        assertNull(BaseApp.getInstance().getCurrentActivity());
        PushAgent agent = PushAgent.getInstance(RuntimeEnvironment.getApplication());
        // This waits until the app has installed its own click handler in place of the library's
        // default handler class.
        waitUntil(() -> agent.getNotificationClickHandler().getClass() != UmengNotificationClickHandler.class);
        // The custom payload asks for a paper.detail page with coursewareId 501. The home page is
        // expected to receive it unchanged in the "custom" extra and to route onward to the
        // courseware detail.
        String custom = "{\"type\":\"page\",\"page\":{\"type\":\"paper.detail\",\"userInfo\":{\"coursewareId\":501}}}";
        agent.getNotificationClickHandler().handleMessage(RuntimeEnvironment.getApplication(), new UMessage(new JSONObject()
            .put("body", new JSONObject().put("after_open", "go_custom").put("custom", custom).put("title", "作业报告"))));
        Intent home = routedTo(HomeActivity.class);
        assertEquals(custom, home.getStringExtra("custom"));
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        assertEquals(501, routedTo(CoursewareDetailActivity.class).getIntExtra("coursewareId", 0));
    }

    /** The server's upgrade offer (android.app.upgrade.config) for version. */
    public static String upgradeConfig(String version) {
        // The offer is JSON in a string. The download url points at the backend's base url, and
        // the title embeds version, which the offer test reads back from the dialog.
        return "{\"version\":\"" + version + "\",\"action\":{\"type\":\"downloadApk\",\"downloadApk\":{\"url\":\""
            + backend.baseUrl() + "download/teacher-9.200.apk\",\"md5\":\"ed3f375e201eae8a273593a97a4adfaf\",\"title\":\"发现新版本 " + version + "\",\"message\":\"1. 修复已知问题\"}}}";
    }

    @Test
    public void newerServerVersionIsOfferedOnTheHomePage() throws Exception {
        // The config query answers with one key, APP_UPGRADE_CONFIG, whose value is the offer for
        // version 9.200.
        backend.put("/teacher-app/api/app/config/query", new com.google.gson.Gson().toJson(
            Collections.singletonMap(AppSettings.APP_UPGRADE_CONFIG, upgradeConfig("9.200"))));
        signIn().pause().stop().destroy();
        // the next start, signed in: the app loads the server's config and the launcher goes home
        ConfigLoader.INSTANCE.loadConfig();
        waitUntil(() -> AppSettings.getString(AppSettings.APP_UPGRADE_CONFIG) != null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, routedTo(HomeActivity.class)).setup().get();
        idle();
        // The offer is shown as a DialogFragment tagged "UpgradeDialogFragment", so the fragment
        // is looked up by that tag.
        DialogFragment offer = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("UpgradeDialogFragment");
        assertTrue(offer.getDialog().isShowing());
        assertEquals("发现新版本 9.200", ((TextView) offer.getDialog().findViewById(com.orange.note.upgrade.R.id.tv_title)).getText().toString());
        capture(offer.getDialog().getWindow().getDecorView(), "home-upgrade-offer");
    }

    @Test
    public void installedVersionIsNotOffered() {
        // The offer is put straight into ApolloSettings without any server call. For version
        // 9.164, the test expects no upgrade fragment to be added.
        ApolloSettings.INSTANCE.putAll(Collections.singletonMap(AppSettings.APP_UPGRADE_CONFIG, upgradeConfig("9.164")));
        assertNull(open().getSupportFragmentManager().findFragmentByTag("UpgradeDialogFragment"));
    }
}
