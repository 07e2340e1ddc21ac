/*
 * Loads the workbook tab fragment through its route into a bare FragmentActivity, and separately
 * opens the list activity with a workbook id and name. It then reads the class tabs, the chapter
 * rows and the lesson lists nested inside those rows. The school year is stored before each test,
 * because the tab takes the first book of that year. Settle, layout and settle again all run
 * before any check, so the class pages and chapter lists are in place when read.
 */
package com.orange.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.tabs.TabLayout;
import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.home.ui.activity.PublicWorkBookListActivity;
import com.orange.note.home.ui.activity.WorkBookDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/**
 * 同步作业: the public workbook tab (/home/public_work_book) takes the first book of the school
 * year, shows one page per class, and each page lists the book's chapters with their lessons'
 * correction progress (/home/public_work_book_list). The activity version lists the same pages.
 */
public class PublicWorkBookTest extends AppTest {

    /**
     * Stores only the school year id "2026", and runs before each test.
     */
    @Before
    public void routes() throws Exception {
        AppSettings.putString("schoolYearId", "2026");
    }

    /**
     * Lays out the root after finding the list so its rows exist as children for getChildAt.
     */
    private static RecyclerView chapters(View root) {
        RecyclerView list = root.findViewById(R.id.recyclerView);
        ResourceTest.layout(root);
        return list;
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void tabListsTheBookAndSwitchesChapters() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The route returns an Object, which is cast to Fragment and committed with commitNow so
        // the fragment is attached before settle runs.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, (Fragment) ARouter.getInstance().build("/home/public_work_book").navigation()).commitNow();
        ResourceTest.settle();
        View root = host.getWindow().getDecorView();
        ResourceTest.layout(root);
        ResourceTest.settle();
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/workbook/classes/list")
                && "601".equals(r.params().get("workbookId"))));
        TabLayout tabs = root.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("七年级(2)班", tabs.getTabAt(1).getText().toString());
        RecyclerView list = chapters(root);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("第一章 有理数", name(list, 0));
        // the first chapter is open, the second closed until its row is tapped
        RecyclerView second = list.getChildAt(1).findViewById(R.id.recyclerView);
        assertEquals(View.GONE, second.getVisibility());
        // rl_view_1 is the part of the chapter row that toggles its lesson list, and layout runs
        // again before the nested list's visibility is read.
        click(list.getChildAt(1).findViewById(R.id.rl_view_1));
        ResourceTest.layout(root);
        assertEquals(View.VISIBLE, ((RecyclerView) list.getChildAt(1).findViewById(R.id.recyclerView)).getVisibility());
        // a lesson with corrected students opens its report
        RecyclerView lessons = list.getChildAt(0).findViewById(R.id.recyclerView);
        assertEquals("已批改学生：4/4", ((TextView) lessons.getChildAt(0).findViewById(R.id.tv_already_correct_count)).getText().toString());
        click(lessons.getChildAt(0).findViewById(R.id.view_item_sub));
        // nextStarted yields the Intent started by the click, and both ids travel in it as String
        // extras, "l11" and "4101".
        Intent started = ResourceTest.nextStarted();
        assertNotNull(started);
        assertEquals(WorkBookDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("l11", started.getStringExtra("chapterId"));
        assertEquals("4101", started.getStringExtra("coursewareId"));
        // one without any is refused with the server's text
        click(lessons.getChildAt(1).findViewById(R.id.view_item_sub));
        // The toast reader is borrowed from LayingCodeWorkbookBindTest.
        assertEquals("该课时还没有批改的学生", LayingCodeWorkbookBindTest.toast());
        capture(root, "public-workbook-tab");
    }

    @Test
    public void listScreenShowsTheClassPages() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicWorkBookListActivity.class)
                .putExtra("workbookId", 601).putExtra("workbookName", "数学同步练习七年级上");
        // The list activity gets workbookId as an int extra, yet the tree request below carries it
        // as "601" together with the first class's id "301".
        PublicWorkBookListActivity a = Robolectric.buildActivity(PublicWorkBookListActivity.class, intent).setup().get();
        ResourceTest.settle();
        View root = a.getWindow().getDecorView();
        ResourceTest.layout(root);
        ResourceTest.settle();
        TabLayout tabs = a.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        RecyclerView list = chapters(root);
        // Row index 1 is the second chapter of the first class page.
        assertEquals("第二章 整式的加减", name(list, 1));
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/workbook/tree")
                && "301".equals(r.params().get("classId")) && "601".equals(r.params().get("workbookId"))));
    }
}
