/*
 * Tests the wrong-question collection and its two tabs. Before each test, settings stores both
 * tabs' web page addresses in ApolloSettings and the class id and name in AppSettings, and clears
 * FilterCache. open waits until the main request was made and tab 0's filter bar has items.
 * filterBar reaches a bar through the pager's children and returns an empty layout while the tab
 * is unbuilt, so waits never throw. pickInDialog, shared with the report test, picks an option in
 * the latest dialog's form and confirms. Sticky events are cleared after each test so a posted
 * source choice cannot reach the next.
 */
package com.orange.note.wrong;

import static com.orange.note.wrong.FilterMoreTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.common.settings.ApolloSettings;
import com.orange.note.home.R;
import com.orange.note.home.manager.FilterCache;
import com.orange.note.home.ui.activity.ProblemListActivity;
import com.orange.note.stub.backend.BackendServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.common.event.WrongFilterCallbackEvent;

import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The wrong-question collection (/home/problem_list, the server-driven action "problem.list"):
 * its two tabs, each a web list under a filter bar the server describes. The screen is started
 * with the Intent ARouter builds for the route (no extras).
 */
public class ProblemListTest extends AppTest {
    /**
     * Filter-bar request for tab 0, the school tab.
     */
    static final String MAIN = "/teacher-app/api/label/problem/list/main";
    /**
     * Filter-bar request for tab 1, the photo tab.
     */
    static final String PHOTO = "/teacher-app/api/label/collect/problem/list/main";

    @Before
    public void settings() {
        Map<String, String> pages = new HashMap<>();
        // The configured addresses already carry a query, so the class id is appended with an
        // ampersand, as the assertion below shows.
        pages.put("page.problem.list.h5.url", "http://127.0.0.1:18080/h5/problem-list.html?from=app");
        pages.put("page.problem.list.by.photo.h5.url", "http://127.0.0.1:18080/h5/photo-list.html?from=app");
        ApolloSettings.INSTANCE.putAll(pages);
        // The class id becomes the classId param of both filter requests; the class name is shown
        // in the header.
        AppSettings.putString("class_id", "804");
        AppSettings.putString("class_name", "七年级(4)班");
        FilterCache.INSTANCE.clear();
    }

    @After
    public void clearSticky() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    static long count(String path) {
        return backend.requests().stream().filter(r -> r.path().equals(path)).count();
    }

    static ProblemListActivity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProblemListActivity.class);
        ProblemListActivity a = Robolectric.buildActivity(ProblemListActivity.class, intent).setup().get();
        waitFor(() -> count(MAIN) > 0 && filterBar(a, 0).getChildCount() > 0);
        return a;
    }

    /** The filter bar of the tab at the given position. */
    static LinearLayout filterBar(ProblemListActivity a, int tab) {
        ViewPager pager = a.findViewById(R.id.view_pager);
        // Until the pager creates the tab's view, an empty layout with zero children is returned
        // instead.
        if (pager.getChildCount() <= tab) return new LinearLayout(a);
        LinearLayout bar = pager.getChildAt(tab).findViewById(R.id.ll_filter);
        return bar == null ? new LinearLayout(a) : bar;
    }

    static String title(LinearLayout bar, int i) {
        // Each bar item holds a tv_title showing either the filter's name or the chosen option.
        return ((TextView) bar.getChildAt(i).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void schoolTabShowsTheClassListUnderItsFilters() throws Exception {
        ProblemListActivity a = open();
        assertEquals("错题合集", a.getTitleBar().getTitleTV().getText().toString());
        assertEquals("七年级(4)班", ((TextView) a.findViewById(R.id.tv_class_name)).getText().toString());
        // Takes the first main request, since filter choices can send later ones.
        BackendServer.Recorded sent = backend.requests().stream().filter(r -> r.path().equals(MAIN)).findFirst().get();
        assertEquals("804", sent.params().get("classId"));
        LinearLayout bar = filterBar(a, 0);
        // The school tab has four filters, with source first and more filters last.
        assertEquals(4, bar.getChildCount());
        assertEquals("错题来源", title(bar, 0));
        assertEquals("更多筛选", title(bar, 3));
        WebView web = ((android.view.View) bar.getParent()).findViewById(R.id.web_view);
        // The web list loads the configured address with classId appended.
        assertEquals("http://127.0.0.1:18080/h5/problem-list.html?from=app&classId=804", shadowOf(web).getLastLoadedUrl());
        capture(a, "wrong-problem-list");

        // the source filter opens its own page for the filter's name
        click(bar.getChildAt(0));
        // Only the source filter opens its own screen, passing the filter's key as filterKey.
        assertEquals("sourceList", routedTo(com.orange.note.home.ui.activity.WrongFilterSourceActivity.class).getStringExtra("filterKey"));
    }

    @Test
    public void photoTabLoadsItsOwnFilters() throws Exception {
        ProblemListActivity a = open();
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(1);
        idle();
        waitFor(() -> count(PHOTO) > 0 && filterBar(a, 1).getChildCount() > 0);
        LinearLayout bar = filterBar(a, 1);
        assertEquals(2, bar.getChildCount());
        assertEquals("导入时间", title(bar, 0));
        BackendServer.Recorded sent = backend.lastRequest();
        assertEquals(PHOTO, sent.path());
        assertEquals("804", sent.params().get("classId"));
    }

    /** Picks the option at the given position of the form the dialog shows, then confirms. */
    static void pickInDialog(int position) throws InterruptedException {
        // The dialog's form loads asynchronously, so the wait comes before any lookup.
        Dialog d = ShadowDialog.getLatestDialog();
        FrameLayout form = d.findViewById(R.id.fl_dynamic);
        waitFor(() -> form.getChildCount() > 0);
        // Lays out the dialog at 480 wide and up to 800 high so option holders exist, then idles
        // after the click so the choice is applied before confirm.
        View root = d.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 480, root.getMeasuredHeight());
        RecyclerView options = form.findViewById(com.orange.note.layout.R.id.recyclerView);
        options.findViewHolderForLayoutPosition(position).itemView.performClick();
        idle();
        click(d.findViewById(com.orange.note.common.R.id.tv_confirm));
    }

    @Test
    public void studentAndErrorRateFiltersNameTheirChoice() throws Exception {
        ProblemListActivity a = open();
        LinearLayout bar = filterBar(a, 0);
        // Item 2 is the student filter; option 1 names a student and option 0 is all.
        click(bar.getChildAt(2));
        pickInDialog(1);
        assertEquals("张三", title(bar, 2));
        click(bar.getChildAt(2));
        pickInDialog(0); // 全部: back to the plain title
        assertEquals("选择学生", title(bar, 2));

        // Item 1 is the error-rate filter.
        click(bar.getChildAt(1));
        pickInDialog(1);
        // The error-rate options come from their own request, sent once.
        assertEquals(1, count("/teacher-app/api/label/problem/list/error/rate"));
        assertEquals("60%~10...", title(bar, 1)); // long labels are cut to six characters
    }

    @Test
    public void chosenSourceReachesTheList() throws Exception {
        ProblemListActivity a = open();
        // Posts the event the source screen sends on confirm: a JSON array under sourceList plus
        // the joined label.
        EventBus.getDefault().postSticky(new WrongFilterCallbackEvent(
            Collections.singletonMap("sourceList", "[{\"originId\":\"701\",\"originType\":\"7\"}]"),
            false, "problemOriginSelector", "第一单元测试卷,第二单元测试卷"));
        idle();
        // The label is cut to its first six characters followed by three dots.
        assertEquals("第一单元测试...", title(filterBar(a, 0), 0));
        // nothing chosen: the plain title again
        EventBus.getDefault().postSticky(new WrongFilterCallbackEvent(
            Collections.singletonMap("sourceList", "[]"), false, "problemOriginSelector", ""));
        idle();
        assertEquals("错题来源", title(filterBar(a, 0), 0));
    }
}
