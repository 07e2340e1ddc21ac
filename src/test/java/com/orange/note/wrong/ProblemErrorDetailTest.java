/*
 * Walks the wrong-question detail screen in one test. The list loads three questions for the class
 * and courseware in the extras. A header click reorders it by class error rate, and the module
 * filter dialog narrows it to one row. The title bar's class switch then requests it for another
 * class. lay sizes a root at 480 wide with height at most 800, so dialogs keep their wrapped
 * height. first reads the adapter's data directly, so waits on ordering need no layout pass
 * between polls.
 */
package com.orange.note.wrong;

import static com.orange.note.wrong.FilterMoreTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.AppTest;
import com.orange.note.home.R;
import com.orange.note.home.ui.activity.ProblemErrorDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The wrong-question detail of one homework (/home/problem_error_detail: classId, coursewareId,
 * chapterId, type; from the home statistics card), started with the Intent ARouter builds.
 */
public class ProblemErrorDetailTest extends AppTest {

    /**
     * AT_MOST lets a dialog measure to its content. The max with 1 keeps the layout height
     * positive when content measures zero.
     */
    private static void lay(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 480, Math.max(root.getMeasuredHeight(), 1));
        idle();
    }

    private static String question(RecyclerView list, int position) {
        // The row must be laid out, or the holder lookup returns null.
        return ((TextView) list.findViewHolderForLayoutPosition(position).itemView.findViewById(R.id.tv_question_no)).getText().toString();
    }

    private static String first(RecyclerView list) {
        java.util.List<?> rows = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        // Returns null on an empty list so a wait can poll it safely during reloads; otherwise
        // returns the first model's problemTitle.
        return rows.isEmpty() ? null : ((com.orange.note.home.http.model.ProblemStatisticsModel.ProblemRankItemModel) rows.get(0)).problemTitle;
    }

    @Test
    public void wrongQuestionsAreListedSortedAndFilteredByModule() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProblemErrorDetailActivity.class)
            .putExtra("classId", 804).putExtra("coursewareId", 501).putExtra("type", 2).putExtra("chapterId", "61");
        ProblemErrorDetailActivity a = Robolectric.buildActivity(ProblemErrorDetailActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_list);
        // The adapter may not be set yet, hence the null check before counting.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals("804", backend.lastRequest().params().get("classId"));
        assertEquals("501", backend.lastRequest().params().get("coursewareId"));
        lay(a.getWindow().getDecorView());
        assertEquals("七年级(4)班", a.getTitleBar().getMenuTV().getText().toString());
        assertEquals("第1题", question(list, 0));
        capture(a, "wrong-problem-error-detail");

        // class error rate, highest first
        click(a.findViewById(R.id.ll_title3));
        // Polls the data for the new top question, then lays out again so holder 0 shows it.
        waitFor(() -> "第3(1)题".equals(first(list)));
        lay(a.getWindow().getDecorView());
        assertEquals("第3(1)题", question(list, 0));

        // one module only
        click(a.findViewById(R.id.tv_filter));
        // The filter click shows a dialog, and the latest dialog is that one.
        Dialog d = ShadowDialog.getLatestDialog();
        lay(d.getWindow().getDecorView());
        RecyclerView modules = d.findViewById(R.id.recyclerView);
        // Module row 1 is chosen; after confirm the filter label names it and one question
        // remains.
        modules.findViewHolderForLayoutPosition(1).itemView.performClick();
        click(d.findViewById(com.orange.note.common.R.id.tv_confirm));
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("填空题", ((TextView) a.findViewById(R.id.tv_filter)).getText().toString());
        assertEquals(1, list.getAdapter().getItemCount());

        // another class from the title's class switch: its list is asked for
        click(a.getTitleBar().getMenuLayout());
        Dialog classes = ShadowDialog.getLatestDialog();
        RecyclerView classList = classes.findViewById(R.id.recyclerView);
        // The class list loads asynchronously; at least three rows are needed so position 2
        // exists.
        waitFor(() -> classList.getAdapter().getItemCount() >= 3);
        lay(classes.getWindow().getDecorView());
        // Clicks the inner tv_child view of adapter position 2, which is what selects that class.
        classList.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_child).performClick();
        classes.findViewById(com.orange.note.common.R.id.tv_confirm).performClick();
        // The title changes as soon as confirm is clicked, while the request for the new class
        // follows asynchronously.
        assertEquals("七年级2班", a.getTitleBar().getMenuTV().getText().toString());
        waitFor(() -> "12".equals(backend.lastRequest().params().get("classId")));
        assertEquals("12", backend.lastRequest().params().get("classId"));
    }
}
