/*
 * Opens the workbook lesson's class report for one class, courseware and chapter, and checks the
 * statistics request, the title, the tabs and the first page. ResourceTest.settle waits for the
 * server answer and layout lays out the window, so the tabs and pager are filled before the
 * checks.
 */
package com.orange.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.orange.note.AppTest;
import com.orange.note.home.ui.activity.WorkBookDetailActivity;
import com.orange.note.home.ui.fragment.WorkBookScoreReportFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/**
 * A workbook lesson's class report (/home/work_book_detail with classId, coursewareId, chapterId):
 * one page per tab the server sends, scores and revisions.
 */
public class WorkBookDetailTest extends AppTest {

    @Test
    public void scoreAndReviseTabs() throws Exception {
        // classId goes in as an int, while coursewareId and chapterId go in as strings.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkBookDetailActivity.class)
                .putExtra("classId", 301).putExtra("coursewareId", "4101").putExtra("chapterId", "11");
        WorkBookDetailActivity a = Robolectric.buildActivity(WorkBookDetailActivity.class, intent).setup().get();
        ResourceTest.settle();
        ResourceTest.layout(a.getWindow().getDecorView());
        // The class statistics request must carry the class and chapter from the extras.
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/workbook/statistics/class")
                && "301".equals(r.params().get("classId")) && "11".equals(r.params().get("chapterId"))));
        assertEquals("1.1 正数和负数", a.getTitleBar().getTitleTV().getText().toString());
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        // One tab is made per tab the server sends: two here, the second being "订正".
        assertEquals(2, tabs.getTabCount());
        assertEquals("订正", tabs.getTabAt(1).getText().toString());
        ViewPager pager = a.findViewById(R.id.view_pager);
        // Page 0 of the pager's adapter is the score report fragment.
        assertTrue(((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof WorkBookScoreReportFragment);
        capture(a, "workbook-class-report");
    }
}
