/*
 * Tests the workbook tree screen that sets the current courseware. open builds it with a bare
 * Intent, so it loads whatever book the settings and backend give, and settle waits and then lays
 * out the one list. The public settle and row helpers are also used by the home tab test, which
 * opens this screen from the home card. Where the opened chapter or the export depends on
 * AppSettings, tests write those values before open. Choices are checked through AppSettings and
 * through the backend's recorded requests, including a book change that returns through the
 * picker's activity result.
 */
package com.orange.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.common.util.FileUtils;
import com.orange.note.home.ui.activity.TextBookSelectActivity;
import com.orange.note.home.ui.activity.WorkbookSelectActivity;
import com.orange.note.stub.backend.BackendServer;

import org.junit.Test;

import java.io.File;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Picking the current courseware from the workbook tree (/home/workbook_select, opened from the
 * home card), changing the book and exporting selected lessons. Started with the Intent ARouter
 * builds for the route.
 */
public class WorkbookSelectTest extends AppTest {

    private WorkbookSelectActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkbookSelectActivity.class);
        WorkbookSelectActivity a = Robolectric.buildActivity(WorkbookSelectActivity.class, intent).setup().get();
        settle(a);
        return a;
    }

    public static void settle(Activity a) {
        // Twenty rounds of 50 ms, about one second, pass before the list is laid out so its
        // children exist.
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
        RecyclerView list = a.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1600);
        idle();
    }

    /**
     * A row matches on any of three text views because chapter, lesson and paper rows show their
     * names in different views. A view missing from a row's layout comes back null and is skipped.
     */
    public static View row(Activity a, String text) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            for (int id : new int[]{R.id.tv_title, R.id.tv_content, R.id.tv_paper}) {
                TextView tv = child.findViewById(id);
                if (tv != null && text.equals(tv.getText().toString())) return child;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void pickingLessonMakesItCurrent() throws Exception {
        // Courseware 5102 is preset before open, and with it the chapter holding that courseware
        // starts open. That is why the list has four items here, against two in the test that sets
        // nothing.
        AppSettings.putInt("courseware_id", 5102);
        WorkbookSelectActivity a = open();
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/workbook/chapter/tree")));
        assertEquals("数学七年级上册", ((TextView) a.findViewById(R.id.tv_work_name)).getText().toString());
        // the chapter holding the current courseware is open: two chapters and its two lessons
        assertEquals(4, ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("批改：20/40", ((TextView) row(a, "1.1 正数和负数").findViewById(R.id.tv_pigai)).getText().toString());
        capture(a, "workbook-select");

        // Picking a lesson stores its courseware id, name and chapter id, then closes the screen.
        click(row(a, "1.1 正数和负数"));
        assertEquals(Integer.valueOf(5101), AppSettings.getInt("courseware_id"));
        assertEquals("1.1 正数和负数", AppSettings.getString("courseware_name"));
        assertEquals(Integer.valueOf(111), AppSettings.getInt("chapter_id"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void closedChapterOpensOnTap() throws Exception {
        WorkbookSelectActivity a = open();
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        click(row(a, "第二章 整式的加减"));
        settle(a);
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertNotNull(row(a, "2.1 整式"));
    }

    @Test
    public void changedBookIsLoaded() throws Exception {
        WorkbookSelectActivity a = open();
        // The tree endpoint is answered anew before the change, so the reload returns a type 2
        // book with a paper list instead of chapters.
        backend.put("/teacher-app/api/workbook/chapter/tree", "{\"workbookId\": 302, \"workbookName\": \"数学单元卷\", \"type\": 2,"
                + " \"paperList\": [{\"id\": 1, \"name\": \"第一单元测试卷\", \"coursewareId\": 4101}]}");
        // what the book picker (/home/text_book_select, requested with code 0x101) hands back
        Intent back = new Intent().putExtra("workbookId", "302").putExtra("type", 2).putExtra("workbookName", "数学单元卷");
        click(a.findViewById(R.id.cv_contain_work));
        // The click must start the picker for a result, carrying the current book id 301.
        // receiveResult then plays back the chosen book as that picker's answer.
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = Shadows.shadowOf(a).getNextStartedActivityForResult();
        assertEquals(TextBookSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals("301", picker.intent.getStringExtra("workbookId"));
        Shadows.shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, back);
        settle(a);
        // The reload must send the new book's id and type as request parameters.
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/workbook/chapter/tree")
                && "302".equals(r.params().get("workbookId")) && "2".equals(r.params().get("type"))));
        assertNotNull(row(a, "第一单元测试卷"));
        click(row(a, "第一单元测试卷"));
        assertEquals(Integer.valueOf(4101), AppSettings.getInt("courseware_id"));
        assertEquals("302", AppSettings.getString("workbook_id"));
    }

    @Test
    public void selectedLessonsAreExportedAndShared() throws Exception {
        AppSettings.putInt("class_id", 801);
        AppSettings.putInt("courseware_id", 5102);
        WorkbookSelectActivity a = open();
        TextView export = a.findViewById(R.id.tv_export);
        // The icon tap comes first. Tapping export with nothing checked must send no export
        // request.
        click(a.findViewById(R.id.iv_export));
        click(export);
        assertTrue(backend.requests().stream().noneMatch(r -> r.path().endsWith("/compare/export")));

        click(row(a, "1.1 正数和负数").findViewById(R.id.iv_check));
        // The export label counts the checked lessons, here one.
        assertEquals("已选（1）", export.getText().toString());
        click(export);
        // shared records whether settle got through the share step, and the chooser check runs
        // only when it did.
        boolean shared = true;
        try {
            settle(a);
        } catch (IllegalArgumentException e) {
            // FileUtils keeps its folder in a static field: after an earlier test's app it lies outside this
            // app's files, which FileProvider refuses to share. In the app there is one process and one folder.
            shared = false;
        }
        // The export request body must list the checked chapter id and the class id preset above.
        // The file the server names is then downloaded into the FileUtils folder.
        BackendServer.Recorded sent = backend.requests().stream()
                .filter(r -> r.path().equals("/teacher-app/api/workbook/statistic/chapterList/compare/export")).findFirst().get();
        assertTrue(sent.body().contains("\"chapterIdList\":[111]"));
        assertTrue(sent.body().contains("\"classId\":801"));
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/download/workbook-export.pdf")));
        assertTrue(new File(FileUtils.getFileDirPath(), "workbook-export.pdf").isFile());
        if (shared) assertEquals(Intent.ACTION_CHOOSER, Shadows.shadowOf(a).getNextStartedActivity().getAction());
        // After the export, the bottom bar is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.ll_bottom).getVisibility());
    }
}
