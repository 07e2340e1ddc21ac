/*
 * Opens SelectKnowledgeTagActivity through ARouter with a subject, a grade, a teach book and one
 * already chosen knowledge id, then checks the tree, the returned result and keyword search.
 * open() waits until the tree list shows six rows, which both tests take as the loaded state.
 * name() reads whichever of the three level labels a row carries. TagEditTest supplies the helpers
 * for opening screens, waiting, recorded requests and toasts, and StudentChoiceTest supplies the
 * list lookup.
 */
package com.orange.note.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.AppTest;
import com.orange.note.camera.ui.activity.SelectKnowledgeTagActivity;

import org.junit.Test;

import java.util.HashMap;

/**
 * Tagging a problem by knowledge point (/camera/select_knowledge_tag): the section-knowledge tree
 * with the points already on the problem, keyword search and its history.
 */
public class KnowledgeTagTest extends AppTest {

    /**
     * knowledgeId k11 marks one point as already chosen, which is why the saved result below holds
     * k11 next to the newly clicked k12.
     */
    private SelectKnowledgeTagActivity open() throws Exception {
        SelectKnowledgeTagActivity screen = TagEditTest.open(SelectKnowledgeTagActivity.class, ARouter.getInstance()
            .build("/camera/select_knowledge_tag").withString("subjectId", "2").withString("gradeId", "7")
            .withString("knowledgeId", "k11").withString("teachBookId", "1"));
        // Waiting on the exact row count keeps the index-based asserts below from reading a
        // half-filled list.
        TagEditTest.await(() -> StudentChoiceTest.list(screen, R.id.rv_knowledge).getChildCount() == 6);
        return screen;
    }

    /**
     * Rows of different tree levels carry different label ids, so the first id found decides the
     * level; a row with none of them yields null.
     */
    private static String name(View row) {
        for (int id : new int[] {R.id.first_knowledge_name, R.id.second_knowledge_name, R.id.third_knowledge_name}) {
            if (row.findViewById(id) != null) {
                return ((TextView) row.findViewById(id)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void knowledgePointsAreChosenFromTheTree() throws Exception {
        SelectKnowledgeTagActivity screen = open();
        // The shared JSON endpoint is told apart by its service parameter, and the request must
        // carry the teach book id given at open.
        assertEquals("1", TagEditTest.sent("/api/getJsonResult.do").params().get("teachBookId"));
        assertEquals("com.orange.note.problem.knowledge.section.candidate", TagEditTest.sent("/api/getJsonResult.do").params().get("service"));
        RecyclerView tree = StudentChoiceTest.list(screen, R.id.rv_knowledge);
        assertEquals("有理数", name(tree.getChildAt(1)));
        assertEquals("有理数的加法", name(tree.getChildAt(3)));
        assertEquals("整式", name(tree.getChildAt(5)));

        // Clicking row 4 adds a second point; the saved map then holds it under k12 together with
        // the preselected k11, two entries in all.
        click(tree.getChildAt(4));
        capture(screen, "camera-select-knowledge-tag");
        click(screen.findViewById(R.id.tv_save));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result map is keyed by knowledge id, with the point's display name as value.
        HashMap<?, ?> chosen = (HashMap<?, ?>) shadowOf(screen).getResultIntent().getSerializableExtra("resultMap");
        assertEquals(2, chosen.size());
        assertEquals("有理数的加法", chosen.get("k11"));
        assertEquals("有理数的乘法", chosen.get("k12"));
        assertEquals("1", shadowOf(screen).getResultIntent().getStringExtra("teachBookId"));
    }

    @Test
    public void keywordSearchFindsPointsAndIsKeptInHistory() throws Exception {
        SelectKnowledgeTagActivity screen = open();
        // With an empty search box no query is made; only a prompt toast is shown.
        click(screen.findViewById(R.id.search_button));
        assertEquals("请输入关键字", TagEditTest.lastToast());

        ((EditText) screen.findViewById(R.id.edit_search)).setText("合并");
        click(screen.findViewById(R.id.search_button));
        // A keyword search replaces the six-row tree with a four-row filtered one: the level-one
        // name at row 1 and the matching point at row 3.
        TagEditTest.await(() -> StudentChoiceTest.list(screen, R.id.rv_knowledge).getChildCount() == 4);
        RecyclerView tree = StudentChoiceTest.list(screen, R.id.rv_knowledge);
        assertEquals("整式", name(tree.getChildAt(1)));
        assertEquals("合并同类项", name(tree.getChildAt(3)));
        // The history list fills asynchronously, so the wait also needs its first row bound to a
        // text view before the newest entry, the keyword just searched, is read.
        TagEditTest.await(() -> StudentChoiceTest.list(screen, R.id.recyclerView).getChildAt(0) != null
            && StudentChoiceTest.list(screen, R.id.recyclerView).getChildAt(0).findViewById(R.id.text) != null);
        assertEquals("合并", ((TextView) StudentChoiceTest.list(screen, R.id.recyclerView).getChildAt(0).findViewById(R.id.text)).getText().toString());
    }
}
