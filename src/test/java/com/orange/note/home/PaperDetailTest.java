/*
 * Starts the class report screen with a class, a paper and a starting page in its Intent. It then
 * checks the request the screen sent, the title, the tab strip and the pager's current page
 * against the stubbed backend's reply. These checks run only after settle and a layout pass,
 * because the title and tabs come from that reply.
 */
package com.orange.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.orange.note.AppTest;
import com.orange.note.home.ui.activity.PaperDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/**
 * A test paper's class report (/home/paper_detail with classId, coursewareId, position): one page
 * per tab the server sends, opened at the asked page, each page made from its route.
 */
public class PaperDetailTest extends AppTest {

    @Test
    public void reportTabsOpenAtTheAskedPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaperDetailActivity.class)
                .putExtra("classId", 301).putExtra("coursewareId", 4101).putExtra("position", 1);
        PaperDetailActivity a = Robolectric.buildActivity(PaperDetailActivity.class, intent).setup().get();
        ResourceTest.settle();
        ResourceTest.layout(a.getWindow().getDecorView());
        // Request parameters are compared as strings, so the int extras 301 and 4101 must appear
        // as "301" and "4101".
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/exam/statistic/class")
                && "301".equals(r.params().get("classId")) && "4101".equals(r.params().get("coursewareId"))));
        assertEquals("第一单元检测", a.getTitleBar().getTitleTV().getText().toString());
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("成绩", tabs.getTabAt(0).getText().toString());
        // The "position" extra of 1 selects the second of the two pages, index 1.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem());
        capture(a, "paper-class-report");
    }
}
