/*
 * Opens the paper structure screen with a subject id and three question ids. It then reads the
 * three sections filled from one statistics request: difficulty counts, a bar chart of question
 * types and a list of score shares. The first test uses the stub backend's default reply. The
 * second replaces that reply with zero counts and empty lists before the screen opens, so each
 * section shows its own empty view.
 */
package com.orange.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.orange.note.AppTest;
import com.orange.note.home.ui.activity.PaperStructureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A paper's structure (/home/paper_structure, the page action "paper.structure" with the paper's
 * question ids and subject): difficulty, question types and scores.
 */
public class PaperStructureTest extends AppTest {

    private PaperStructureActivity open() {
        // The subject id goes in as a String and the ids as an Integer list, and the request body
        // is expected to echo them as "2" and [11,12,13].
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaperStructureActivity.class)
                .putExtra("subjectId", "2")
                .putIntegerArrayListExtra("questionIdList", new ArrayList<>(Arrays.asList(11, 12, 13)));
        PaperStructureActivity a = Robolectric.buildActivity(PaperStructureActivity.class, intent).setup().get();
        ResourceTest.settle();
        ResourceTest.layout(a.getWindow().getDecorView());
        return a;
    }

    private static String text(PaperStructureActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void structureOfThePickedQuestionsIsShown() throws Exception {
        PaperStructureActivity a = open();
        // The count in the title matches the three ids passed in the Intent.
        assertEquals("试卷结构（共3题）", a.getTitleBar().getTitleTV().getText().toString());
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/statistics/teach/paper/question")
                && r.body().contains("\"questionIdList\":[11,12,13]") && r.body().contains("\"subjectId\":\"2\"")));
        assertEquals("难度分布", text(a, R.id.tv_title));
        assertEquals("5题", text(a, R.id.tv_jichu_num));
        assertEquals("2题", text(a, R.id.tv_peiyou_num));
        assertEquals(2, ((BarChart) a.findViewById(R.id.bar_chart)).getData().getEntryCount());
        RecyclerView scores = a.findViewById(R.id.recycler_view);
        assertEquals(2, scores.getAdapter().getItemCount());
        assertEquals("60%", ((TextView) scores.getChildAt(0).findViewById(R.id.tv_percent)).getText().toString());
        // With score rows present, the second empty view stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.empty_view_2).getVisibility());
        capture(a, "paper-structure");
    }

    @Test
    public void emptySectionsShowTheirEmptyView() throws Exception {
        // The reply is replaced before open, because the screen is created and sends its request
        // inside open.
        backend.put("/teacher-app/api/statistics/teach/paper/question",
                "{\"difficult\":{\"title\":\"难度分布\",\"totalCount\":0,\"baseCount\":0,\"increaseCount\":0,\"bestCount\":0},"
                        + "\"questionType\":{\"title\":\"题型分布\",\"detailList\":[]},\"scoreDetail\":{\"title\":\"分值分布\",\"detailList\":[]}}");
        PaperStructureActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_view_1).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_view_2).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_view_3).getVisibility());
    }
}
