/*
 * Exercises the chapter-tag screen against the stub backend held by AppTest. open stores a school
 * year setting and starts the screen with grade, subject and edition extras. It then waits for
 * three rows in the chapter list. The tests read rows through StudentChoiceTest.list, poll with
 * TagEditTest.await, and check the request sent, the expansion of a chapter, the saved result
 * Intent, keyword search with its history row, and the preselection of a checked section. The last
 * test uses the view model alone, with no screen and no loaded tree.
 */
package com.orange.note.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.AppTest;
import com.orange.note.camera.ui.activity.SelectChapterTagActivity;
import com.orange.note.camera.viewmodel.ChapterSearchViewModel;
import com.orange.note.common.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * Tagging a problem by chapter (/camera/select_chapter_tag, opened from the tag form's chapter
 * field): the edition's chapter tree, a chosen section, keyword search with its history.
 */
public class ChapterTagTest extends AppTest {

    private SelectChapterTagActivity open() throws Exception {
        // The school year is stored before the screen is built, so it is in place when the screen
        // starts.
        AppSettings.putString("schoolYearId", "2024");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectChapterTagActivity.class)
            .putExtra("gradeId", "7").putExtra("subjectId", "2").putExtra("editionId", "1");
        SelectChapterTagActivity screen = Robolectric.buildActivity(SelectChapterTagActivity.class, intent).setup().get();
        // Returns only after the chapter list has three children, so callers can read the tree
        // without waiting again.
        TagEditTest.await(() -> StudentChoiceTest.list(screen, R.id.rv_chapter).getChildCount() == 3);
        return screen;
    }

    /**
     * Rows of different levels use different label ids, so asking a row for an id it lacks fails
     * on the null view.
     */
    private static String name(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void sectionIsChosenFromTheChapterTree() throws Exception {
        SelectChapterTagActivity screen = open();
        assertEquals("人教版", ((TextView) screen.findViewById(R.id.version)).getText().toString());
        // The candidate request must carry the edition passed to open.
        assertEquals("1", TagEditTest.sent("/teacher-app/api/problem/student/collect/knowledge/candidate").params().get("editionId"));
        RecyclerView tree = StudentChoiceTest.list(screen, R.id.rv_chapter);
        // The first chapter sits at child 1, not 0.
        assertEquals("第一章 有理数", name(tree.getChildAt(1), R.id.first_chapter_name));

        // Clicking the chapter expands it: the list grows from 3 to 5 rows, and child 3 is a
        // section row that uses the third-level label.
        click(tree.getChildAt(1));
        // The list is fetched again after the click so its children reflect the expansion.
        tree = StudentChoiceTest.list(screen, R.id.rv_chapter);
        assertEquals(5, tree.getChildCount());
        assertEquals("1.2 有理数的加法", name(tree.getChildAt(3), R.id.third_chapter_name));
        click(tree.getChildAt(3));
        capture(screen.getWindow().getDecorView(), "camera-select-chapter-tag");
        click(screen.findViewById(R.id.tv_save));

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // resultMap maps each chosen section's value to its name; with one section picked it holds
        // the single entry c12.
        HashMap<?, ?> chosen = (HashMap<?, ?>) result.getSerializableExtra("resultMap");
        assertEquals(1, chosen.size());
        assertEquals("1.2 有理数的加法", chosen.get("c12"));
        assertEquals("1", result.getStringExtra("editionId"));
        assertEquals("knowledgeTree", result.getStringExtra("knowledgeType"));
    }

    @Test
    public void keywordSearchFindsChaptersAndIsKeptInHistory() throws Exception {
        SelectChapterTagActivity screen = open();
        click(screen.findViewById(R.id.search_button));
        // An empty search box gives this toast instead of a search.
        assertEquals("请输入关键字", TagEditTest.lastToast());

        ((EditText) screen.findViewById(R.id.edit_search)).setText("整式");
        click(screen.findViewById(R.id.search_button));
        // The search result arrives later, so the test waits until row 1 shows the matching
        // chapter.
        TagEditTest.await(() -> "第二章 整式".equals(name(StudentChoiceTest.list(screen, R.id.rv_chapter).getChildAt(1), R.id.first_chapter_name)));
        RecyclerView tree = StudentChoiceTest.list(screen, R.id.rv_chapter);
        assertEquals("第二章 整式", name(tree.getChildAt(1), R.id.first_chapter_name));
        // From row 2 on, no row carries a top-level chapter label, so the search kept a single
        // chapter.
        for (int i = 2; i < tree.getChildCount(); i++) {
            assertTrue(tree.getChildAt(i).findViewById(R.id.first_chapter_name) == null);
        }
        // The history list fills asynchronously; its first row's text view must exist before it is
        // read.
        TagEditTest.await(() -> StudentChoiceTest.list(screen, R.id.recyclerView).getChildAt(0).findViewById(R.id.text) != null);
        assertEquals("整式", ((TextView) StudentChoiceTest.list(screen, R.id.recyclerView).getChildAt(0).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void aCheckedSectionWithAnEmptyChildListIsSelectedOnce() throws Exception {
        // Section c11 is marked checked and has an empty children array; the chosen-tag list must
        // hold it exactly once.
        backend.put("/teacher-app/api/problem/student/collect/knowledge/candidate", "{\"teachBooks\":[{\"value\":1,\"displayName\":\"人教版\",\"checked\":true}],"
            + "\"knowledgeTree\":[{\"value\":\"c1\",\"displayName\":\"第一章 有理数\",\"children\":[{\"value\":\"c11\",\"displayName\":\"1.1 正数和负数\",\"checked\":true,\"children\":[]}]},"
            + "{\"value\":\"c2\",\"displayName\":\"第二章 整式\",\"children\":[]}]}");
        SelectChapterTagActivity screen = open();
        assertEquals(1, StudentChoiceTest.list(screen, R.id.choose_tags).getAdapter().getItemCount());
    }

    @Test
    public void collapseAllBeforeTheTreeHasLoadedReportsAFailure() throws Exception {
        ChapterSearchViewModel viewModel = new ChapterSearchViewModel();
        viewModel.collapseAll();
        // The outcome is posted to LiveData, so the test polls until it is set; a failure shows as
        // a non-null error.
        waitUntil(() -> viewModel.getCollapseResult().getValue() != null);
        assertNotNull(viewModel.getCollapseResult().getValue().getError());
    }
}
