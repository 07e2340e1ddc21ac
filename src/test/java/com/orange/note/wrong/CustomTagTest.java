/*
 * Drives the custom-tag sub-page under Robolectric. open starts the activity with a title and a
 * selectValue extra, waits until the list holds more than one row, then lays the window out so row
 * holders exist for lookups. The first test starts with tag 11 chosen. It checks that tag's group
 * is open and highlighted, then clicks a sibling and reads the resultMap the activity returns. The
 * second test starts with nothing chosen and toggles the first group open and closed.
 */
package com.orange.note.wrong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.AppTest;
import com.orange.note.home.R;
import com.orange.note.home.ui.activity.FilterCustomTagActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * The custom-tag sub-page of the "more" filter (/wrong/filter_custom_tag, opened by the form's
 * "custom.tag" page action), started with the Intent ARouter builds for the route and the extras
 * the action sends.
 */
public class CustomTagTest extends AppTest {
    /**
     * Path of the tag-tree request; the first test checks it was the last request made.
     */
    private static final String TREE = "/teacher-app/api/statistics/problem/condition/customTag/tree";

    private FilterCustomTagActivity open(String selectValue) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterCustomTagActivity.class)
            .putExtra("title", "自定义标签").putExtra("selectValue", selectValue);
        FilterCustomTagActivity a = Robolectric.buildActivity(FilterCustomTagActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // Waiting for at least two rows makes the assertions see the loaded tree rather than an
        // empty or partial adapter.
        FilterMoreTest.waitFor(() -> list.getAdapter().getItemCount() > 1);
        // RecyclerView creates view holders only during layout, so without this
        // findViewHolderForLayoutPosition returns null.
        lay(a);
        return a;
    }

    /**
     * Measures and lays out the whole decor view at a fixed 480 by 800, then calls idle() so work
     * queued by the layout runs before lookups.
     */
    private static void lay(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        idle();
    }

    /**
     * The position must already be laid out, otherwise the holder lookup returns null and this
     * throws.
     */
    private static TextView row(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        return list.findViewHolderForLayoutPosition(position).itemView.findViewById(R.id.tv_title);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pickingATagReturnsIt() throws Exception {
        // Worked layout with 11 chosen: the first group is at 0, its two children at 1 and 2, and
        // the second group at 3, giving four rows.
        FilterCustomTagActivity a = open("11");
        assertEquals(TREE, backend.lastRequest().path());
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // the group holding the current choice is open, the choice drawn in the highlight colour
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("计算", row(a, 1).getText().toString());
        // The current choice's title is drawn in this orange instead of the normal text colour.
        assertEquals(Color.parseColor("#FF9838"), row(a, 1).getCurrentTextColor());
        capture(a, "wrong-filter-custom-tag");
        // A child row, unlike a group row, finishes the activity. The child at 2 returns key 12.
        click(list.findViewHolderForLayoutPosition(2).itemView);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The extra is read as Serializable, so the cast to Map<String, String> is unchecked,
        // hence the suppression.
        Map<String, String> result = (Map<String, String>) shadowOf(a).getResultIntent().getSerializableExtra("resultMap");
        assertEquals("审题", result.get("12"));
    }

    @Test
    public void aGroupOpensAndClosesWithoutChoosing() throws Exception {
        // With an empty selectValue no group starts open, so only the two group rows show.
        FilterCustomTagActivity a = open("");
        RecyclerView list = a.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        click(list.findViewHolderForLayoutPosition(0).itemView);
        // Expanding adds rows, so a new layout pass is needed before holder 0 can be clicked
        // again.
        lay(a);
        assertEquals(4, list.getAdapter().getItemCount());
        click(list.findViewHolderForLayoutPosition(0).itemView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Group clicks only toggle; they leave the activity open.
        assertFalse(a.isFinishing());
    }
}
