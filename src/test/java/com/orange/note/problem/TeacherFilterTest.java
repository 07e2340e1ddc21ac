/*
 * Exercises the teacher filter screen, started directly with an Intent. open turns the
 * show-all-tags setting off before building the screen. It waits until the group list holds two
 * rows, then lays out the window so RecyclerView rows exist. Row 0 holds course tags and row 1
 * date tags. chip re-lays out the window on every call so rows rebuilt after a click are measured,
 * then finds a chip by text prefix. itemOf climbs from a chip to the inner list item the tests
 * click.
 */
package com.orange.note.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.AppTest;
import com.orange.note.common.AppConfig;
import com.orange.note.problem.dialog.DateRangeDialog;
import com.orange.note.problem.ui.activity.TeacherFilterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Subscription;

/**
 * The teacher's problem filter (/problem/teacher_filter): tags chosen per group, a custom date
 * range picked in two steps, and the choice handed to the problem list on the bus.
 */
public class TeacherFilterTest extends AppTest {

    /**
     * A fixed 1080×1920 EXACTLY spec gives RecyclerViews a size under Robolectric, so they create
     * child views.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private TeacherFilterActivity open() throws InterruptedException {
        AppConfig.putBoolean(AppConfig.KEY_SHOW_ALL_TAGS, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherFilterActivity.class);
        TeacherFilterActivity screen = Robolectric.buildActivity(TeacherFilterActivity.class, intent).setup().get();
        RecyclerView groups = screen.findViewById(R.id.rv_tag);
        // The groups arrive after setup; reading rows before both are bound would find nothing.
        waitUntil(() -> groups.getAdapter().getItemCount() == 2);
        layout(screen.getWindow().getDecorView());
        return screen;
    }

    /** The tag chip with this text in group row. */
    private static TextView chip(TeacherFilterActivity screen, int row, String text) {
        layout(screen.getWindow().getDecorView());
        RecyclerView groups = screen.findViewById(R.id.rv_tag);
        ViewGroup tags = groups.getChildAt(row).findViewById(R.id.rv_tags);
        for (int i = 0; i < tags.getChildCount(); i++) {
            TextView chip = tags.getChildAt(i).findViewById(R.id.tv_tag);
            // A prefix match lets the date chip be found as "20" once its label has become the
            // picked range.
            if (chip.getText().toString().startsWith(text)) {
                return chip;
            }
        }
        throw new AssertionError("no tag " + text + " in row " + row);
    }

    private static View itemOf(TextView chip) {
        View v = chip;
        // Stops at the first ancestor whose parent is a RecyclerView. For a chip that is its item
        // in the inner rv_tags list, not the outer group row.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    @Test
    public void tagsAndADateRangeFilterTheProblems() throws Exception {
        List<Intent> bus = new ArrayList<>();
        // Subscribed before the screen exists so the confirm broadcast cannot be missed;
        // unsubscribed once it arrives.
        Subscription s = onBus(bus);
        TeacherFilterActivity screen = open();
        assertEquals("筛选", screen.getTitleBar().getTitleTV().getText().toString());
        assertTrue(chip(screen, 0, "全部").isSelected());

        click(itemOf(chip(screen, 0, "数学")));
        // Choosing a course drops the default all-courses selection in the same row.
        assertFalse(chip(screen, 0, "全部").isSelected());
        click(itemOf(chip(screen, 1, "自定义")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DateRangeDialog);
        ((android.widget.DatePicker) dialog.findViewById(com.orange.note.layout.R.id.date_picker)).updateDate(2025, 2, 1);
        click(dialog.findViewById(com.orange.note.layout.R.id.next));
        // The first next fixes the start date. The second accepts the end date unchanged, and the
        // test expects that end to be today.
        click(dialog.findViewById(com.orange.note.layout.R.id.next));
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The chip shows start~end with dots; the bus value below uses dashes and a comma.
        String shown = "2025.03.01~" + today.replace("-", ".");
        assertEquals(shown, chip(screen, 1, "20").getText().toString());
        capture(screen, "problem-teacher-filter");

        click(screen.findViewById(R.id.tv_confirm));
        waitUntil(() -> !bus.isEmpty());
        s.unsubscribe();
        assertEquals("FILTER_PROBLEM_SUCCESS", bus.get(0).getAction());
        Map<?, ?> tags = (Map<?, ?>) bus.get(0).getSerializableExtra("TAGS");
        assertEquals("math", tags.get("courseType"));
        // createTime is "start,end" in yyyy-MM-dd form, built from the same two dates as the chip
        // label.
        assertEquals("2025-03-01," + today, tags.get("createTime"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCancelledDateRangeLeavesTheCustomTagOff() throws Exception {
        TeacherFilterActivity screen = open();
        click(itemOf(chip(screen, 1, "自定义")));
        // Cancelling the range dialog, then idling so its callbacks run, leaves the custom chip
        // unselected instead of selected with no range.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertFalse(chip(screen, 1, "自定义").isSelected());
    }
}
