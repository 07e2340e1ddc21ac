/*
 * Builds SelectKnowledgeTagActivity directly with the knowledge tree as JSON and an optional
 * string of already picked codes. Taps go down the TagFlowLayouts: the grade row, then knowledge
 * levels 1 to 3. Picked leaves show in choose_tags, and tv_save returns them as "resultTag" with
 * RESULT_OK.
 */
package com.orange.note.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.orange.note.AppTest;
import com.orange.note.problem.bo.TagItemBO;
import com.orange.note.problem.ui.activity.SelectKnowledgeTagActivity;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The knowledge-point picker of the problem filters (/problem/select_knowledge_tag): grade, then
 * three levels of points; the picked leaves return as "resultTag".
 */
public class KnowledgePickerTest extends AppTest {

    /**
     * One grade holding one chain 1 -> 11 with two leaves, 111 and 112.
     */
    private static final String KNOWLEDGE = "[{\"gradeId\":\"7\",\"gradeName\":\"七年级\",\"knowledges\":["
        + "{\"knowledgeId\":1,\"knowledgeName\":\"数与式\",\"childrenKnowledges\":["
        + "{\"knowledgeId\":11,\"knowledgeName\":\"有理数\",\"childrenKnowledges\":["
        + "{\"knowledgeId\":111,\"knowledgeName\":\"绝对值\",\"childrenKnowledges\":[]},"
        + "{\"knowledgeId\":112,\"knowledgeName\":\"相反数\",\"childrenKnowledges\":[]}]}]}]}]";

    private SelectKnowledgeTagActivity open(String selected) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectKnowledgeTagActivity.class)
            .putExtra("knowledgeJson", KNOWLEDGE).putExtra("selectedString", selected);
        return Robolectric.buildActivity(SelectKnowledgeTagActivity.class, intent).setup().get();
    }

    /**
     * Each TagFlowLayout child is a TagView wrapping the TextView that shows the tag's name.
     */
    private static String text(TagFlowLayout layout, int i) {
        return ((TextView) ((TagView) layout.getChildAt(i)).getTagView()).getText().toString();
    }

    @Test
    public void aKnowledgePointIsPickedThroughItsLevels() throws Exception {
        SelectKnowledgeTagActivity picker = open(null);
        TagFlowLayout grades = picker.findViewById(R.id.first_tags);
        assertEquals("七年级", text(grades, 0));
        grades.getChildAt(0).performClick();
        TagFlowLayout level1 = picker.findViewById(R.id.knowledge_tags_1);
        level1.getChildAt(0).performClick();
        TagFlowLayout level2 = picker.findViewById(R.id.knowledge_tags_2);
        assertEquals("有理数", text(level2, 0));
        level2.getChildAt(0).performClick();
        TagFlowLayout level3 = picker.findViewById(R.id.knowledge_tags_3);
        // Child 1 of the third level is 112.
        level3.getChildAt(1).performClick();
        TagFlowLayout chosen = picker.findViewById(R.id.choose_tags);
        assertEquals("相反数", text(chosen, 0));
        capture(picker, "problem-select-knowledge");

        picker.findViewById(R.id.tv_save).performClick();
        // Read from the activity's result intent after save.
        ArrayList<TagItemBO> result = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("resultTag");
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(1, result.size());
        // A leaf's code is its knowledgeId as a string.
        assertEquals("112", result.get(0).code);
    }

    @Test
    public void nothingPickedIsRefusedAndAPickIsShownAgain() {
        SelectKnowledgeTagActivity picker = open(null);
        picker.findViewById(R.id.tv_save).performClick();
        assertEquals("请选择知识点", CorrectionsTest.toast());
        assertFalse(picker.isFinishing());

        // Passing "111" as selectedString shows that leaf already picked when the screen opens.
        SelectKnowledgeTagActivity again = open("111");
        assertEquals("绝对值", text(again.findViewById(R.id.choose_tags), 0));
    }

    @Test
    public void aPointIsPickedAfterItsGradeIsTappedOff() {
        SelectKnowledgeTagActivity picker = open(null);
        TagFlowLayout grades = picker.findViewById(R.id.first_tags);
        grades.getChildAt(0).performClick();
        // tapped again: the grade is unchecked, its points stay shown
        grades.getChildAt(0).performClick();
        // The second tap leaves no grade selected, yet the level rows stay tappable.
        assertEquals(0, grades.getSelectedList().size());
        ((TagFlowLayout) picker.findViewById(R.id.knowledge_tags_1)).getChildAt(0).performClick();
        ((TagFlowLayout) picker.findViewById(R.id.knowledge_tags_2)).getChildAt(0).performClick();
        ((TagFlowLayout) picker.findViewById(R.id.knowledge_tags_3)).getChildAt(0).performClick();

        picker.findViewById(R.id.tv_save).performClick();
        ArrayList<TagItemBO> result = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("resultTag");
        assertEquals(1, result.size());
        // The first leaf of the chain, 111, is returned.
        assertEquals("111", result.get(0).code);
    }
}
