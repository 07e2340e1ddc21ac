/*
 * Searches textbooks and papers on the search screen and checks the results list, the search
 * history and what a picked row hands back. open starts the screen with a plain Intent and settle
 * waits for it. settle sleeps and runs the looper so background results reach the main thread,
 * then lays out both lists so their rows exist. search types words, taps the search button and
 * settles. history reads the count of stored search tags. Opening a second screen in the same test
 * shows that history and the current paper are kept outside the activity, in AppSettings.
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

import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.home.ui.activity.TextBookSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * Searching textbooks and papers (/home/text_book_search, opened for a result by the workbook
 * picker), started with the plain Intent ARouter builds for that route.
 */
public class TextBookSearchTest extends AppTest {

    /**
     * The Intent has no extras, matching what the route builds, so the screen starts from an empty
     * query.
     */
    private TextBookSearchActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextBookSearchActivity.class);
        TextBookSearchActivity a = Robolectric.buildActivity(TextBookSearchActivity.class, intent).setup().get();
        settle(a);
        return a;
    }

    /**
     * Twenty rounds of a 50 ms sleep plus idle give about one second for work off the main thread
     * to post its results. Measuring, then laying out both lists at a fixed 1080 by 1600, makes
     * RecyclerView bind rows, so getChildAt returns views rather than null.
     */
    private static void settle(Activity a) {
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked, so the helpers that call settle need not
                // declare it.
                throw new RuntimeException(e);
            }
            idle();
        }
        for (int id : new int[]{R.id.rv_chapter, R.id.recyclerView}) {
            RecyclerView list = a.findViewById(id);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1600);
        }
        idle();
    }

    /**
     * The history tags list is R.id.recyclerView; the search results live in R.id.rv_chapter.
     */
    private static RecyclerView.Adapter<?> history(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter();
    }

    private void search(TextBookSearchActivity a, String text) throws InterruptedException {
        ((EditText) a.findViewById(R.id.edit_search)).setText(text);
        click(a.findViewById(R.id.search_button));
        settle(a);
    }

    @Test
    public void searchShowsBooksAndPapersAndKeepsHistory() throws Exception {
        // The stored grade_id is sent as the grade parameter of the search request.
        AppSettings.putInt("grade_id", 7);
        TextBookSearchActivity a = open();
        search(a, "数学");
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/workbook/textbookList/search")
                && "数学".equals(r.params().get("searchWords")) && "7".equals(r.params().get("grade"))));
        RecyclerView results = a.findViewById(R.id.rv_chapter);
        // one textbook row plus the two papers of the paper set
        assertEquals(3, results.getAdapter().getItemCount());
        assertEquals("数学七年级上册", ((TextView) results.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // The row at index 2 is the second paper of the set; its tv_pigai shows that paper's
        // correction progress.
        assertEquals("批改：3/10", ((TextView) results.getChildAt(2).findViewById(R.id.tv_pigai)).getText().toString());
        assertEquals(1, history(a).getItemCount());
        capture(a, "text-book-search");

        // the same words again are kept once; a fresh screen reads the history back
        search(a, "数学");
        // A fresh screen still shows one tag, so the repeated words were not stored twice and the
        // history is read from storage.
        TextBookSearchActivity again = open();
        assertEquals(1, history(again).getItemCount());
        RecyclerView tags = again.findViewById(R.id.recyclerView);
        assertEquals("数学", ((TextView) tags.getChildAt(0).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void pickingBookReturnsItAndPaperBecomesCurrent() throws Exception {
        TextBookSearchActivity a = open();
        search(a, "数学");
        RecyclerView results = a.findViewById(R.id.rv_chapter);
        // Tapping the textbook row sets RESULT_OK with the book's workbookId and type 1.
        click(results.getChildAt(0));
        Intent back = Shadows.shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
        assertEquals("301", back.getStringExtra("workbookId"));
        assertEquals(1, back.getIntExtra("type", 0));

        TextBookSearchActivity b = open();
        search(b, "单元");
        // Row 1 is a paper. Tapping it asks the caller to finish, and stores the paper's
        // courseware id as current with workbook_id "-1".
        click(((RecyclerView) b.findViewById(R.id.rv_chapter)).getChildAt(1));
        assertTrue(Shadows.shadowOf(b).getResultIntent().getBooleanExtra("finish", false));
        assertEquals(Integer.valueOf(4101), AppSettings.getInt("courseware_id"));
        assertEquals("-1", AppSettings.getString("workbook_id"));
    }

    @Test
    public void clearingHistoryAsksThenEmptiesIt() throws Exception {
        TextBookSearchActivity a = open();
        search(a, "语文");
        assertTrue(history(a).getItemCount() > 0);
        // Clearing first shows a dialog; only tapping its tv_confirm empties the list, and a fresh
        // screen confirms the stored history is gone too.
        click(a.findViewById(R.id.clear_history_button));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.tv_confirm));
        settle(a);
        assertEquals(0, history(a).getItemCount());
        assertEquals(0, history(open()).getItemCount());
    }
}
