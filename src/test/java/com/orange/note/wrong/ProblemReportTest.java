/*
 * Tests the report list screen. open starts it with the fromXiaocheng flag, waits until the list
 * has more than one row and the filter bar has items, then lays the window out so row holders
 * exist. The first test checks a row's texts and the settings menu. It checks that each row routes
 * to the first- or second-version report screen with its id or group id. The second opens with the
 * flag set, checks that the settings menu is hidden, and picks a status through the shared
 * pickInDialog. That makes the list request the first page again.
 */
package com.orange.note.wrong;

import static com.orange.note.wrong.FilterMoreTest.waitFor;
import static com.orange.note.wrong.ProblemListTest.pickInDialog;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.AppTest;
import com.orange.note.home.R;
import com.orange.note.home.ui.activity.ProblemReportActivity;
import com.orange.note.stub.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The report list (/home/problem_report, action "problem.report.list"; fromXiaocheng from the AI
 * create-report page), started with the Intent ARouter builds for the route.
 */
public class ProblemReportTest extends AppTest {
    /**
     * Path of the report list request.
     */
    private static final String LIST = "/teacher-app/api/problem/report/list/v2";

    private static ProblemReportActivity open(boolean fromXiaocheng) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProblemReportActivity.class)
            .putExtra("fromXiaocheng", fromXiaocheng);
        ProblemReportActivity a = Robolectric.buildActivity(ProblemReportActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        LinearLayout bar = a.findViewById(R.id.ll_filter);
        // Both conditions are needed: rows and filter items arrive from separate loads.
        waitFor(() -> list.getAdapter().getItemCount() > 1 && bar.getChildCount() > 0);
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        idle();
        return a;
    }

    private static String text(View row, int id) {
        // Reads the text of one view inside a row; the row must be laid out.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void reportsAreListedAndOpenTheirPage() throws Exception {
        ProblemReportActivity a = open(false);
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // Two reports: a first-version one at row 0 and a second-version one at row 1.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.findViewHolderForLayoutPosition(0).itemView;
        assertEquals("七年级(4)班 有理数错题报告", text(first, R.id.tv_name));
        assertEquals("审核通过", text(first, R.id.tv_status));
        assertEquals("共8题", text(first, R.id.tv_count));
        assertEquals("报告设置", a.getTitleBar().getMenuTV().getText().toString());
        capture(a, "wrong-problem-report");
        // a first-version report opens by its id, a second-version one by its group
        click(first);
        assertEquals(12, routedTo(com.orange.note.home.ui.activity.WrongReportActivity.class).getIntExtra("reportId", 0));
        // The second row opens the second-version screen with groupId 5 instead of a reportId.
        click(list.findViewHolderForLayoutPosition(1).itemView);
        assertEquals(5, routedTo(com.orange.note.home.ui.activity.WrongReportV2Activity.class).getIntExtra("groupId", 0));
    }

    @Test
    public void aFilterReloadsTheFirstPageWithIt() throws Exception {
        ProblemReportActivity a = open(true);
        // the AI create-report page keeps its own settings: no settings menu from there
        assertEquals(View.GONE, a.getTitleBar().getMenuLayout().getVisibility());
        LinearLayout bar = a.findViewById(R.id.ll_filter);
        click(bar.getChildAt(0));
        // Status option 2 maps to reportStatus 2, shown in the bar as the approved label.
        pickInDialog(2);
        // The reload is asynchronous, so the wait polls the last request's params.
        waitFor(() -> "2".equals(backend.lastRequest().params().get("reportStatus")));
        BackendServer.Recorded sent = backend.lastRequest();
        assertEquals(LIST, sent.path());
        // A new filter restarts paging at page 1.
        assertEquals("1", sent.params().get("pageNo"));
        assertEquals("审核通过", ((TextView) bar.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }
}
