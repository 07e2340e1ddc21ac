/*
 * Checks that each report web page loads the H5 URL configured for it, with the id it was started
 * with appended, and shows its title. It also checks that server-style JSON page actions reach the
 * matching activity with their ids and request code. A setup method puts four page URLs into
 * ApolloSettings, so every expected URL is built from H5. Tests start activities directly through
 * open and compare the WebView's last loaded URL.
 */
package com.orange.note.wrong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.orange.note.AppTest;
import com.orange.note.common.action.ActionDispatcher;
import com.orange.note.common.settings.ApolloSettings;
import com.orange.note.home.ui.activity.ReportListActivity;
import com.orange.note.home.ui.activity.ReportSettingActivity;
import com.orange.note.home.ui.activity.WebActivity;
import com.orange.note.home.ui.activity.WrongReportActivity;
import com.orange.note.home.ui.activity.WrongReportV2Activity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The report pages: the server's pages for one report (/wrong/wrong_report, reportId), a report
 * group (/wrong/wrong_report_v2, groupId), the report list and the report settings, each reached
 * by its server-driven action and started here with the Intent ARouter builds for the route.
 */
public class ReportPagesTest extends AppTest {
    private static final String H5 = "http://127.0.0.1:18080/h5/";

    /**
     * Runs before each test, so every test sees these four URLs, which the assertions below expect
     * each page to load.
     */
    @Before
    public void pages() {
        Map<String, String> pages = new HashMap<>();
        pages.put("report.share.h5.url", H5 + "report.html?from=app");
        pages.put("report.share.new.h5.url", H5 + "report-v2.html");
        pages.put("report.list.h5.url", H5 + "report-list.html");
        pages.put("report.setting.h5.url", H5 + "report-setting.html");
        ApolloSettings.INSTANCE.putAll(pages);
    }

    /**
     * Builds an explicit Intent for the activity class carrying the given extras, then runs it
     * through create, start and resume with setup() before handing it back.
     */
    private static <T extends WebActivity> T open(Class<T> type, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras);
        T a = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return a;
    }

    private static String page(WebActivity a) {
        // Robolectric's WebView shadow records the last URL given to loadUrl, so this reads the
        // page the activity asked for.
        return shadowOf(a.getWebView()).getLastLoadedUrl();
    }

    @Test
    public void reportShowsTheReportAskedFor() throws Exception {
        WrongReportActivity a = open(WrongReportActivity.class, new Intent().putExtra("reportId", 12));
        assertEquals(H5 + "report.html?from=app&reportId=12", page(a));
        assertEquals("错题报告", a.getTitleBar().getTitleTV().getText().toString());
        capture(a, "wrong-report");
        WrongReportV2Activity v2 = open(WrongReportV2Activity.class, new Intent().putExtra("groupId", 5));
        assertEquals(H5 + "report-v2.html?groupId=5", page(v2));
    }

    @Test
    public void reportListAndSettingsShowTheirPages() {
        assertEquals(H5 + "report-list.html", page(open(ReportListActivity.class, new Intent())));
        ReportSettingActivity s = open(ReportSettingActivity.class, new Intent());
        assertEquals(H5 + "report-setting.html", page(s));
        assertEquals("报告设置", s.getTitleBar().getTitleTV().getText().toString());
    }

    /** The server's actions name these routes; each starts its page with the ids it carries. */
    @Test
    public void actionsRouteToTheReportPages() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The type "page" selects navigation, page.type names the route, and the userInfo ids
        // arrive as intent extras, as the next line checks with reportId 12.
        ActionDispatcher.executeJson(host, "{\"type\":\"page\",\"page\":{\"type\":\"report.share\",\"userInfo\":{\"reportId\":12}}}");
        assertEquals(12, routedTo(WrongReportActivity.class).getIntExtra("reportId", 0));
        ActionDispatcher.executeJson(host, "{\"type\":\"page\",\"page\":{\"type\":\"wrong.report.v2\",\"userInfo\":{\"groupId\":5}}}");
        assertEquals(5, routedTo(WrongReportV2Activity.class).getIntExtra("groupId", 0));
        // A requestCode makes the dispatcher start the list for a result, so the host's shadow
        // reports 7.
        ActionDispatcher.executeJson(host, "{\"type\":\"page\",\"page\":{\"type\":\"report.list\",\"requestCode\":7}}");
        assertEquals(7, shadowOf(host).getNextStartedActivityForResult().requestCode);
        routedTo(ReportListActivity.class);
        ActionDispatcher.executeJson(host, "{\"type\":\"page\",\"page\":{\"type\":\"report.setting\"}}");
        routedTo(ReportSettingActivity.class);
        ActionDispatcher.executeJson(host, "{\"type\":\"page\",\"page\":{\"type\":\"problem.list\"}}");
        routedTo(com.orange.note.home.ui.activity.ProblemListActivity.class);
    }
}
