/*
 * Drives the resource library screen and the curated question page under Robolectric, then checks
 * the requests the test backend recorded and the views that result. openResource stores school
 * year, subject and grade settings, builds ResourceActivity at a chosen page, lets background
 * replies arrive with settle, and lays out the window so list rows exist to read and click.
 * Clicking a knowledge point is followed through nextStarted, which polls the application for the
 * activity it launched. settle, layout, nextStarted and findTree are static and package-visible,
 * so other tests in this package reuse them.
 */
package com.orange.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.common.BaseApp;
import com.orange.note.common.settings.ApolloSettings;
import com.orange.note.home.ui.activity.ResourceActivity;
import com.orange.note.home.ui.activity.ResourceQuesDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The resource library (/home/resource for AI-assistant teachers; the same page is the home page's
 * resource tab): its four pages, the curated question bank's knowledge tree and its question page.
 * Screens are started with the Intent ARouter builds for their route.
 */
public class ResourceTest extends AppTest {

    /**
     * Twenty rounds of a 50 ms sleep followed by idle give about one second of wall time; the
     * sleeps let work on other threads finish and post back, and each idle then drains what
     * reached the main looper.
     */
    static void settle() {
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
    }

    static void layout(View view) {
        // Exact 1080x1920 specs force a phone-sized frame; without measure and layout a
        // RecyclerView creates no child views and getChildAt returns null.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        idle();
    }

    static Intent nextStarted() {
        Intent started = null;
        // Polls at most 40 times at 50 ms, about two seconds, and stops at the first started
        // intent; it returns null if nothing started, so callers must check before use.
        for (int i = 0; i < 40 && started == null; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
            // getNextStartedActivity removes the intent it returns, so a second call sees the
            // following launch, not the same one.
            started = shadowOf(BaseApp.getInstance()).getNextStartedActivity();
        }
        return started;
    }

    static ResourceActivity openResource(int index) {
        // The activity reads these settings when it loads: year 2024 reappears as schoolYearId in
        // the paper query, and grade 7 as the grade param of the knowledge tree request.
        AppSettings.putString("schoolYearId", "2024");
        AppSettings.putString("subject_id", "2");
        AppSettings.putString("grade_id", "7");
        AppSettings.putString("subject_name", "数学");
        // The index extra picks the starting page: 3 opens on my papers and 1 on the knowledge
        // tree, as the tests below assert.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceActivity.class).putExtra("index", index);
        ResourceActivity a = Robolectric.buildActivity(ResourceActivity.class, intent).setup().get();
        settle();
        layout(a.getWindow().getDecorView());
        return a;
    }

    @Test
    public void resourcePageOpensAtTheAskedPageWithMyPapers() throws Exception {
        ResourceActivity a = openResource(3);
        assertEquals("资源库", a.getTitleBar().getTitleTV().getText().toString());
        ViewPager pager = a.findViewById(R.id.view_pager);
        assertEquals(3, pager.getCurrentItem());
        assertEquals("数学", ((TextView) a.findViewById(R.id.tv_subject_name)).getText().toString());
        // my papers are asked for with authType 2, school papers with 1
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/teach/paper/query/v2")
                && "2".equals(r.params().get("authType")) && "2024".equals(r.params().get("schoolYearId"))));
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/teach/paper/query/v2")
                && "1".equals(r.params().get("authType"))));
        RecyclerView list = PaperEditTest.myPaperList(a);
        // two papers and the bottom padding
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_edit).getVisibility());
        capture(a, "resource-my-papers");
    }

    @Test
    public void knowledgePointOpensItsCuratedQuestions() throws Exception {
        ResourceActivity a = openResource(1);
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/statistics/problem/condition/knowledge/tree")
                && "7".equals(r.params().get("grade"))));
        RecyclerView tree = findTree(a);
        // Before expansion the tree shows its two top-level nodes; clicking the first adds its two
        // children, so the count becomes 4 and position 2 is that node's first child.
        assertEquals(2, tree.getAdapter().getItemCount());
        click(tree.getChildAt(0));
        // Layout runs again so the rows added by the expansion get child views before they are
        // read and clicked.
        layout(a.getWindow().getDecorView());
        assertEquals(4, tree.getAdapter().getItemCount());
        assertEquals("数轴", ((TextView) tree.getChildAt(2).findViewById(R.id.tv_title)).getText().toString());
        click(tree.getChildAt(2));
        Intent started = nextStarted();
        assertNotNull(started);
        assertEquals(ResourceQuesDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("数轴", started.getStringExtra("title"));
        assertEquals("8012", started.getStringExtra("knowledgeId"));
    }

    /**
     * Only pages the ViewPager currently holds are its children, so the tree must be the shown
     * page or one kept beside it; if no child matches, the test fails with an AssertionError
     * instead of a null.
     */
    static RecyclerView findTree(Activity a) {
        ViewPager pager = a.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof RecyclerView && child.getId() == R.id.recycler_view) {
                return (RecyclerView) child;
            }
        }
        throw new AssertionError("no knowledge tree");
    }

    @Test
    public void curatedQuestionPageLoadsTheKnowledgePoint() {
        // The base URL already carries a query, so the page appends its knowledge point params
        // with an ampersand; for id 8012 and title 数轴 the loaded URL ends in
        // knowledgePointList=[8012]&knowledgePointName=数轴.
        ApolloSettings.INSTANCE.putAll(Collections.singletonMap("page.curated.question.bank.detail.h5.url",
                "http://127.0.0.1:18080/h5/bank.html?from=app"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceQuesDetailActivity.class)
                .putExtra("title", "数轴").putExtra("knowledgeId", "8012");
        ResourceQuesDetailActivity a = Robolectric.buildActivity(ResourceQuesDetailActivity.class, intent).setup().get();
        // A single idle is enough here because nothing is asked of the backend; the WebView only
        // records the URL it was told to load.
        idle();
        assertEquals("数轴", a.getTitleBar().getTitleTV().getText().toString());
        assertEquals("筛选", a.getTitleBar().getMenuTV().getText().toString());
        assertEquals("http://127.0.0.1:18080/h5/bank.html?from=app&knowledgePointList=[8012]&knowledgePointName=数轴",
                shadowOf((android.webkit.WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
