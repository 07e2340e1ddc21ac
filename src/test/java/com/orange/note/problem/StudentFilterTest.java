package com.orange.note.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.AppTest;
import com.orange.note.problem.ui.activity.StudentProblemFilterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * A student's problems filtered by tag and time through /problem/student_problem_filter: the
 * student's tags from the server, one value per tag, the picks posted to the problem list.
 */
public class StudentFilterTest extends AppTest {

    /**
     * Asserting after the wait makes a wait that ends with the condition still false fail here.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitUntil(done);
        assertTrue(done.getAsBoolean());
    }

    /**
     * Lays the list out at 1080x1920 so rows exist as children, then finds the chip with the given
     * text in that row's fl_courses; throws AssertionError when none matches.
     */
    private static TextView chip(RecyclerView list, int row, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        ViewGroup chips = list.getChildAt(row).findViewById(R.id.fl_courses);
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (((TextView) chips.getChildAt(i)).getText().toString().equals(text)) {
                return (TextView) chips.getChildAt(i);
            }
        }
        throw new AssertionError("no chip " + text);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void problemsAreFilteredByTagAndTime() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Passing request code 9 starts the screen for a result, so its intent is read with
        // getNextStartedActivityForResult.
        ARouter.getInstance().build("/problem/student_problem_filter").withInt("studentId", 301).navigation(host, 9);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        StudentProblemFilterActivity screen = Robolectric.buildActivity(StudentProblemFilterActivity.class, started).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_tag);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // The int extra 301 reaches the server as the parameter string "301".
        assertEquals("301", backend.lastRequest().params().get("studentId"));
        assertTrue(chip(list, 0, "全部").isSelected());
        capture(screen, "problem-student-filter");

        List<Intent> posted = new ArrayList<>();
        onBus(posted);
        chip(list, 0, "物理").performClick();
        chip(list, 1, "最近一周").performClick();
        // Each row keeps one value: picking 物理 clears 全部.
        assertTrue(!chip(list, 0, "全部").isSelected());
        screen.findViewById(R.id.tv_confirm).performClick();
        assertTrue(screen.isFinishing());

        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("FILTER_STUDENT_PROBLEM_SUCCESS", result.getAction());
        // The result maps each tag row to its chosen value: 物理 gives courseType physics, 最近一周
        // gives createTime 7, and the untouched row reports reviewState -1.
        Map<String, String> tags = (Map<String, String>) result.getSerializableExtra("TAGS");
        assertEquals("physics", tags.get("courseType"));
        assertEquals("7", tags.get("createTime"));
        assertEquals("-1", tags.get("reviewState"));
        waitFor(() -> posted.size() == 1);
    }
}
