/*
 * Robolectric tests for the points history screen. open() starts it with a plain Intent, polls for
 * up to about 5 seconds until the adapter has rows, and then lays out the list at 1080×1600 so its
 * rows exist as child views. The tests check the first page request, the rows and total that are
 * shown, and the rules dialog.
 */
package com.orange.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.AppTest;
import com.orange.note.home.ui.activity.IntegralListActivity;
import com.orange.note.stub.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The points history (/user/integral_list, opened from the profile centre), started with the
 * plain Intent ARouter builds for that route.
 */
public class IntegralListTest extends AppTest {

    private IntegralListActivity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntegralListActivity.class);
        IntegralListActivity a = Robolectric.buildActivity(IntegralListActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // The adapter can still be null before the data arrives, so it is checked first to avoid
        // calling getItemCount on null.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(50);
            idle();
        }
        // Without measure and layout, the list has no children and getChildAt would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1600);
        idle();
        return a;
    }

    @Test
    public void pointsHistoryShowsRecordsAndTotal() throws Exception {
        IntegralListActivity a = open();
        // The 120 total and both rows come from the answer to this request.
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/points/record/list")));
        RecyclerView list = a.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("120", ((TextView) a.findViewById(R.id.tv_integral)).getText().toString());
        // Child 1 is the second record, shown as "-20". Child 0 is shown as "+5", so gains carry
        // an explicit plus sign.
        TextView count = list.getChildAt(1).findViewById(R.id.tv_count);
        assertEquals("-20", count.getText().toString());
        assertEquals("+5", ((TextView) list.getChildAt(0).findViewById(R.id.tv_count)).getText().toString());
        capture(a, "integral-list");
    }

    @Test
    public void firstLoadAsksForPageOneOfTwenty() throws Exception {
        open();
        BackendServer.Recorded load = backend.requests().stream()
            .filter(r -> r.path().equals("/teacher-app/api/points/record/list")).findFirst().get();
        assertEquals("1", load.params().get("pageNo"));
        assertEquals("20", load.params().get("pageSize"));
    }

    @Test
    public void ruleButtonOpensRules() throws Exception {
        IntegralListActivity a = open();
        click(a.findViewById(R.id.ll_menu));
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
