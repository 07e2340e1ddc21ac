/*
 * Starts each smaller screen the way its route would, then checks what it asked for or handed
 * back. The web pages are checked by the URL last loaded into their WebView, the textbook picker
 * by its request and the result it sets, and the workbook switcher by its listener calls. The web
 * pages' base URLs are put into ApolloSettings before any of them starts, and their extras come
 * back as query parameters. The switcher is a dialog fragment shown over a bare FragmentActivity
 * with a stored school year and its arguments.
 */
package com.orange.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.common.base.BaseWebActivity;
import com.orange.note.common.settings.ApolloSettings;
import com.orange.note.home.ui.activity.CoursewareDetailActivity;
import com.orange.note.home.ui.activity.QuestionDetailActivity;
import com.orange.note.home.ui.activity.TeachBookPageNoActivity;
import com.orange.note.home.ui.activity.TextBookSelectActivity;
import com.orange.note.home.ui.activity.ZujuanBasketActivity;
import com.orange.note.home.ui.fragment.BookDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The smaller screens of papers and books, each started with the Intent (or made with the
 * arguments) ARouter builds for its route: the web pages of the basket, a paper, a question and a
 * book not taught; the textbook picker; the workbook switcher.
 */
public class ResourcePagesTest extends AppTest {

    /**
     * Builds the screen with the given extras merged into its Intent, runs idle, and returns the
     * last URL the shadow WebView recorded; null there means nothing was loaded.
     */
    private static String loaded(Class<? extends BaseWebActivity> type, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras);
        BaseWebActivity a = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return shadowOf(a.getWebView()).getLastLoadedUrl();
    }

    @Test
    public void webPagesOpenWithTheirIds() {
        Map<String, String> pages = new HashMap<>();
        pages.put("page.zujuan.basket.h5.url", "http://127.0.0.1:18080/h5/basket.html");
        pages.put("page.test.paper.detail.h5.url", "http://127.0.0.1:18080/h5/paper.html?v=1");
        pages.put("page.question.detail.h5.url", "http://127.0.0.1:18080/h5/question.html");
        pages.put("page.no.teach.book.h5.url", "http://127.0.0.1:18080/h5/book.html");
        // putAll comes before any screen is built, because the expected URLs below start with the
        // values stored under these keys.
        ApolloSettings.INSTANCE.putAll(pages);
        assertEquals("http://127.0.0.1:18080/h5/basket.html?type=2",
                loaded(ZujuanBasketActivity.class, new Intent().putExtra("type", 2)));
        // The paper base URL already has a query, so coursewareId is joined with & rather than ?.
        assertEquals("http://127.0.0.1:18080/h5/paper.html?v=1&coursewareId=4101",
                loaded(CoursewareDetailActivity.class, new Intent().putExtra("coursewareId", 4101)));
        assertEquals("http://127.0.0.1:18080/h5/question.html?questionId=77&studentId=9",
                loaded(QuestionDetailActivity.class, new Intent().putExtra("questionId", 77).putExtra("studentId", "9")));
        // The student JSON is percent-encoded in the query, so [, {, " and : appear as %5B, %7B,
        // %22 and %3A.
        assertEquals("http://127.0.0.1:18080/h5/book.html?isbn=9787&studentJson=%5B%7B%22id%22%3A9%7D%5D",
                loaded(TeachBookPageNoActivity.class, new Intent().putExtra("isbn", "9787").putExtra("studentJson", "[{\"id\":9}]")));
    }

    @Test
    public void pickedTextbookIsReturned() throws Exception {
        // The stored grade 7 is expected as the grade parameter of the textbook search.
        AppSettings.putInt("grade_id", 7);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextBookSelectActivity.class).putExtra("workbookId", "301");
        TextBookSelectActivity a = Robolectric.buildActivity(TextBookSelectActivity.class, intent).setup().get();
        ResourceTest.settle();
        ResourceTest.layout(a.getWindow().getDecorView());
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/workbook/textbookList/search")
                && "7".equals(r.params().get("grade"))));
        RecyclerView list = a.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // With workbookId "301" passed in, only the first row shows its check mark when the screen
        // opens.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_check).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.iv_check).getVisibility());
        capture(a, "text-book-select");
        // Tapping the second row sets RESULT_OK with that book's id, name and type as extras, and
        // finishes the screen.
        click(list.getChildAt(1));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent back = shadowOf(a).getResultIntent();
        assertEquals("302", back.getStringExtra("workbookId"));
        assertEquals("数学单元卷", back.getStringExtra("workbookName"));
        assertEquals(2, back.getIntExtra("type", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void workbookSwitcherReportsThePickedBook() throws Exception {
        AppSettings.putString("schoolYearId", "2024");
        BookDialogFragment dialog = new BookDialogFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putInt("y", 120);
        args.putString("subjectId", "-1");
        args.putInt("bookId", 601);
        dialog.setArguments(args);
        // Arrays serve as holders the anonymous listener can write into, since locals it captures
        // must be effectively final.
        String[] picked = new String[3];
        boolean[] dismissed = new boolean[1];
        dialog.setOnBookSelectedListener(new BookDialogFragment.OnBookSelectedListener() {
            @Override
            public void onBookSelected(Integer bookId, String bookName, String subjectId) {
                // The Integer id is turned into a String so it can be compared with "601".
                picked[0] = String.valueOf(bookId);
                picked[1] = bookName;
                picked[2] = subjectId;
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
                dismissed[0] = true;
            }
        });
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        dialog.show(host.getSupportFragmentManager(), "bookDialog");
        ResourceTest.settle();
        View root = dialog.requireView();
        ResourceTest.layout(root);
        RecyclerView subjects = root.findViewById(R.id.rv_subject);
        // 全部 and the teacher's two subjects
        assertEquals(3, subjects.getAdapter().getItemCount());
        // Row 1 is the first of the teacher's two subjects, and picking it requests that subject's
        // books with subjectId "2".
        click(subjects.getChildAt(1));
        ResourceTest.settle();
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/homepage/workbook/list")
                && "2".equals(r.params().get("subjectId"))));
        ResourceTest.layout(root);
        RecyclerView books = root.findViewById(R.id.rv_book);
        assertEquals("数学同步练习七年级上", ((TextView) books.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // Tapping a book reports its id, its name and the picked subject, and the dismiss callback
        // must run as well.
        click(books.getChildAt(0));
        assertEquals("601", picked[0]);
        assertEquals("数学同步练习七年级上", picked[1]);
        assertEquals("2", picked[2]);
        assertTrue(dismissed[0]);
        assertNotNull(host);
    }
}
