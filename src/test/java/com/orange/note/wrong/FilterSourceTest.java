/*
 * Covers the source filter screen. Before each test the class id is set to 804 and FilterCache is
 * cleared. open starts the activity with filterKey sourceList and waits until the source request
 * was made and pager page 1 has rows. Pages are fragments found by the tag FragmentPagerAdapter
 * gives them. page, list and rows fall back to an empty view, an adapterless list or zero, so
 * waits can poll them before the fragment exists. The result is read as the sticky
 * WrongFilterCallbackEvent, which is removed after each test so the next test cannot see it.
 */
package com.orange.note.wrong;

import static com.orange.note.wrong.FilterMoreTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.common.event.WrongFilterCallbackEvent;
import com.orange.note.home.R;
import com.orange.note.home.manager.FilterCache;
import com.orange.note.home.ui.activity.WrongFilterSourceActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The source filter (/wrong/wrong_filter_source, extra filterKey), opened from the list's first
 * filter: pages per source kind with search and check-all; the choice goes back to the list as
 * a sticky WrongFilterCallbackEvent.
 */
public class FilterSourceTest extends AppTest {
    /**
     * Path of the source request.
     */
    private static final String SOURCE = "/teacher-app/api/statistics/problem/condition/source";

    @Before
    public void settings() {
        // This setting becomes the classId param of the source request.
        AppSettings.putString("class_id", "804");
        FilterCache.INSTANCE.clear();
    }

    @After
    public void clearSticky() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    private WrongFilterSourceActivity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WrongFilterSourceActivity.class)
            .putExtra("filterKey", "sourceList");
        WrongFilterSourceActivity a = Robolectric.buildActivity(WrongFilterSourceActivity.class, intent).setup().get();
        // Both conditions are needed: the request alone does not mean page 1 has been filled.
        waitFor(() -> backend.requests().stream().anyMatch(r -> r.path().equals(SOURCE)) && rows(a, 1) > 0);
        return a;
    }

    /** The page (fragment view) at the given position, as the pager tags it. */
    private static View page(WrongFilterSourceActivity a, int position) {
        androidx.fragment.app.Fragment f = a.getSupportFragmentManager()
            .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
        // A detached empty View makes later findViewById calls return null instead of throwing.
        return f == null || f.getView() == null ? new View(a) : f.getView();
    }

    private static RecyclerView list(WrongFilterSourceActivity a, int position) {
        RecyclerView rv = page(a, position).findViewById(R.id.recycler_view);
        // A fresh RecyclerView has no adapter, which rows turns into 0.
        return rv != null ? rv : new RecyclerView(a);
    }

    private static int rows(WrongFilterSourceActivity a, int position) {
        RecyclerView.Adapter<?> adapter = list(a, position).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static WrongFilterCallbackEvent sent() {
        // Sticky events stay readable after the activity has finished.
        return EventBus.getDefault().getStickyEvent(WrongFilterCallbackEvent.class);
    }

    @Test
    public void checkAllOnAPageGoesBackToTheList() throws Exception {
        WrongFilterSourceActivity a = open();
        assertEquals("804", backend.lastRequest().params().get("classId"));
        ViewPager pager = a.findViewById(R.id.view_pager);
        // Page 1 is the paper page, which holds two rows.
        pager.setCurrentItem(1);
        idle();
        assertEquals(2, rows(a, 1));
        // Check-all acts on the current page only, selecting both paper rows.
        click(a.findViewById(R.id.ll_all_check));
        capture(a, "wrong-filter-source");
        click(a.findViewById(R.id.tv_confirm));
        assertTrue(a.isFinishing());
        WrongFilterCallbackEvent e = sent();
        assertEquals("problemOriginSelector", e.getType());
        // The label joins the chosen names with commas in row order. The values hold a JSON array
        // string under the filterKey, one object per row with originId and originType.
        assertEquals("第一单元测试卷,第二单元测试卷", e.getCheckedLabel());
        JSONArray values = new JSONArray((String) e.getValues().get("sourceList"));
        assertEquals(2, values.length());
        assertEquals("701", values.getJSONObject(0).getString("originId"));
        assertEquals("7", values.getJSONObject(0).getString("originType"));
    }

    /** Searches the paper page (page 1) for 第二, which leaves one of its two rows. */
    private static void searchThePaperPage(WrongFilterSourceActivity a) throws Exception {
        ViewPager pager = a.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        idle();
        View page = page(a, 1);
        ((EditText) page.findViewById(R.id.edit_search)).setText("第二");
        click(page.findViewById(R.id.search_button));
        // The search leaves one row, and it is unchecked.
        assertEquals(1, rows(a, 1));
    }

    @Test
    public void searchNarrowsThePageAndNothingCheckedClearsTheSource() throws Exception {
        WrongFilterSourceActivity a = open();
        // Nothing is checked after the search, so confirming sends an empty label and an empty
        // JSON array.
        searchThePaperPage(a);
        click(a.findViewById(R.id.tv_confirm));
        WrongFilterCallbackEvent e = sent();
        assertEquals("", e.getCheckedLabel());
        assertEquals("[]", e.getValues().get("sourceList"));
    }

    @Test
    public void confirmingDuringASearchKeepsTheWholePageForTheNextOpen() throws Exception {
        WrongFilterSourceActivity a = open();
        searchThePaperPage(a);
        click(a.findViewById(R.id.tv_confirm));
        // A second activity built after the first has confirmed shows both paper rows again, so
        // the search narrowing is not kept.
        WrongFilterSourceActivity b = open();
        assertEquals(2, rows(b, 1));
    }
}
