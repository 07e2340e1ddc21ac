/*
 * Opens the knowledge/exam-point sub-page with 8012 as the current choice, waits for the tree to
 * fill the list, and lays the window out so row holders exist. The test checks the tree request
 * path and that its subjectId comes from the subject_id setting, not an extra. It also checks the
 * title and that the group holding the choice is open. Clicking a point finishes the activity with
 * RESULT_OK and a resultMap keyed by that point's id.
 */
package com.orange.note.wrong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.home.R;
import com.orange.note.home.ui.activity.FilterKnowledgeExamActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * The knowledge/exam-point sub-page of the "more" filter (/wrong/filter_know_exam, opened by the
 * form's "knowledge.exam" page action with selectValue), started with the Intent ARouter builds.
 */
public class KnowledgeExamTest extends AppTest {
    /**
     * Path of the knowledge-tree request.
     */
    private static final String TREE = "/teacher-app/api/statistics/problem/condition/knowledge/tree";

    @Test
    @SuppressWarnings("unchecked")
    public void pickingAPointReturnsIt() throws Exception {
        // The intent has no subject extra, so the request's subjectId param can only come from
        // this setting.
        AppSettings.putString("subject_id", "2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterKnowledgeExamActivity.class)
            .putExtra("selectValue", "8012");
        FilterKnowledgeExamActivity a = Robolectric.buildActivity(FilterKnowledgeExamActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // At least two rows means the tree has been turned into rows, not just a header or
        // nothing.
        FilterMoreTest.waitFor(() -> list.getAdapter().getItemCount() > 1);
        // Fixed 480 by 800 layout so holders for rows 1 and 2 exist; without it the lookups return
        // null.
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        idle();
        assertEquals(TREE, backend.lastRequest().path());
        assertEquals("2", backend.lastRequest().params().get("subjectId"));
        assertEquals("知识点/考点", a.getTitleBar().getTitleTV().getText().toString());
        // the group holding the current choice is open
        assertEquals(4, list.getAdapter().getItemCount());
        // Rows 1 and 2 are points inside the open group; row 1 is clicked next.
        TextView point = list.findViewHolderForLayoutPosition(2).itemView.findViewById(R.id.tv_title);
        assertEquals("数轴", point.getText().toString());
        // Clicking the point at row 1 returns its id 8011 with its name.
        click(list.findViewHolderForLayoutPosition(1).itemView);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The extra is read as Serializable, so the cast to Map<String, String> is unchecked.
        Map<String, String> result = (Map<String, String>) shadowOf(a).getResultIntent().getSerializableExtra("resultMap");
        assertEquals("正数和负数", result.get("8011"));
    }
}
