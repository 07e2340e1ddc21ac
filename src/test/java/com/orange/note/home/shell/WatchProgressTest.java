/*
 * Opens the report-check screen with courseware, class and courseware type extras. The test checks
 * that the request carries all three, then waits for the two-row list and reads each row's student
 * name and parent-viewed state.
 */
package com.orange.note.home.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.AppTest;
import com.orange.note.home.R;
import com.orange.note.home.ui.activity.WatchProgressActivity;
import com.orange.note.stub.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * 学生考情 (/home/watch_progress), opened from the home score card with the current class and
 * courseware: which parents have looked at the report.
 */
public class WatchProgressTest extends AppTest {

    @Test
    public void listsStudentsWithWhetherParentsLooked() throws Exception {
        // coursewareId and classId are passed as strings and coursewareType as an int; the request
        // sends all three as text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchProgressActivity.class)
                .putExtra("coursewareId", "4101").putExtra("classId", "11").putExtra("coursewareType", 1);
        WatchProgressActivity a = Robolectric.buildActivity(WatchProgressActivity.class, intent).setup().get();
        BackendServer.Recorded r = SmartClassTest.await("/teacher-app/api/statistics/class/courseware/report/check/list");
        assertNotNull(r);
        assertEquals("4101", r.params().get("coursewareId"));
        assertEquals("11", r.params().get("classId"));
        assertEquals("1", r.params().get("coursewareType"));
        RecyclerView list = a.findViewById(R.id.rv_list);
        // This loop is its own wait: up to 100 tries 25 ms apart, stopping once 2 items are in.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(25);
            idle();
        }
        // measure(0, 0) asks for an unspecified size; the layout then gives a fixed 1080×1600, so
        // both rows are created.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1600);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("张小明", ((TextView) list.getChildAt(0).findViewById(R.id.tv_student_name)).getText().toString());
        assertEquals("家长已查看", ((TextView) list.getChildAt(0).findViewById(R.id.tv_state)).getText().toString());
        assertEquals("家长未查看", ((TextView) list.getChildAt(1).findViewById(R.id.tv_state)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_title_report).getVisibility());
        capture(a, "watch-progress");
    }
}
