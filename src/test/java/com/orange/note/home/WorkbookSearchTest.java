/*
 * Exercises the search screen for one workbook. open hands it a fixed two-chapter tree, parsed by
 * Gson from TREE, together with the workbook id and type. search types a term and taps the search
 * button, and settle gives the work time before laying out both the result list and the history
 * list. Picking a result opens its chapter, and picking the lesson under it writes the courseware
 * and workbook ids to AppSettings and finishes with RESULT_OK. History still shows in a second
 * activity opened with open, so it is kept outside the activity.
 */
package com.orange.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.home.http.model.WorkbookTreeModel;
import com.orange.note.home.ui.activity.WorkbookSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * Searching inside the current workbook (/home/work_book_search, extras workbookTreeModel,
 * workbookId, workbookType), with its own search history.
 */
public class WorkbookSearchTest extends AppTest {

    /**
     * Each chapter holds one leaf lesson with its own coursewareId. A term found in only one
     * chapter therefore gives one result row, and picking that chapter's lesson decides the stored
     * courseware.
     */
    private static final String TREE = "{\"workbookId\": 301, \"workbookName\": \"数学七年级上册\", \"type\": 1, \"chapterList\": ["
            + "{\"id\": 11, \"parentId\": 0, \"data\": {\"chapterId\": 11, \"chapterName\": \"第一章 有理数\"}, \"childList\": ["
            + "{\"id\": 111, \"parentId\": 11, \"data\": {\"chapterId\": 111, \"chapterName\": \"1.1 正数和负数\", \"coursewareId\": 5101, \"leaf\": true}}]},"
            + "{\"id\": 12, \"parentId\": 0, \"data\": {\"chapterId\": 12, \"chapterName\": \"第二章 整式的加减\"}, \"childList\": ["
            + "{\"id\": 121, \"parentId\": 12, \"data\": {\"chapterId\": 121, \"chapterName\": \"2.1 整式\", \"coursewareId\": 5201, \"leaf\": true}}]}]}";

    private WorkbookSearchActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkbookSearchActivity.class)
                .putExtra("workbookTreeModel", new Gson().fromJson(TREE, WorkbookTreeModel.class))
                .putExtra("workbookId", "301").putExtra("workbookType", 1);
        WorkbookSearchActivity a = Robolectric.buildActivity(WorkbookSearchActivity.class, intent).setup().get();
        settle(a);
        return a;
    }

    private static void settle(Activity a) {
        // Ten rounds of a 50 ms sleep followed by idle leave about half a second for work done off
        // the main thread to post its results before layout.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
        // Both lists are laid out. The results list needs child views for the clicks and titles
        // read from it.
        for (int id : new int[]{R.id.rv_chapter, R.id.recyclerView}) {
            RecyclerView list = a.findViewById(id);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1600);
        }
        idle();
    }

    private void search(WorkbookSearchActivity a, String text) throws InterruptedException {
        ((EditText) a.findViewById(R.id.edit_search)).setText(text);
        click(a.findViewById(R.id.search_button));
        settle(a);
    }

    private static int history(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void searchFindsLessonAndPickingItMakesItCurrent() throws Exception {
        WorkbookSearchActivity a = open();
        search(a, "整式");
        RecyclerView results = a.findViewById(R.id.rv_chapter);
        // only the second chapter holds a match
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("第二章 整式的加减", ((TextView) results.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals(1, history(a));
        capture(a, "workbook-search");

        // Clicking the chapter row opens it. After settle, its lesson is the second child, and
        // clicking that lesson stores courseware 5201.
        click(results.getChildAt(0));
        settle(a);
        click(results.getChildAt(1));
        assertEquals(Integer.valueOf(5201), AppSettings.getInt("courseware_id"));
        assertEquals("301", AppSettings.getString("workbook_id"));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void historyIsKeptOnceAndClearedAfterAsking() throws Exception {
        WorkbookSearchActivity a = open();
        search(a, "有理数");
        // The same term searched twice must leave one history entry. The count is taken in a newly
        // opened activity, which shows the entry was stored.
        search(a, "有理数");
        assertEquals(1, history(open()));
        // Clearing asks first. Only after the dialog's confirm is clicked does the history empty,
        // both here and in a newly opened screen.
        click(a.findViewById(R.id.clear_history_button));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.tv_confirm));
        settle(a);
        assertEquals(0, history(a));
        assertEquals(0, history(open()));
    }
}
