package com.orange.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.orange.note.home.ui.fragment.CoursewareListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;


/**
 * The test papers of all classes (/home/paper_list): one page per class (/home/courseware_list)
 * with its papers and their correction progress; the export mode ticks papers of a class and
 * exports them as one document, offered to other apps. The list is shown in a plain host as
 * ARouter makes it.
 */
public class TestPaperListTest extends AppTest {

    private FragmentActivity open() throws Exception {
        AppSettings.putString("schoolYearId", "2024");
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, (Fragment) ARouter.getInstance().build("/home/paper_list").navigation()).commitNow();
        ResourceTest.settle();
        ResourceTest.layout(a.getWindow().getDecorView());
        return a;
    }

    private static CoursewareListFragment page(FragmentActivity a, int classId) {
        for (Fragment host : a.getSupportFragmentManager().getFragments()) {
            for (Fragment f : host.getChildFragmentManager().getFragments()) {
                if (f instanceof CoursewareListFragment && f.getArguments().getInt("classId") == classId) {
                    return (CoursewareListFragment) f;
                }
            }
        }
        throw new AssertionError("no page of class " + classId);
    }

    @Test
    public void everyClassIsAPageOfItsPapers() throws Exception {
        FragmentActivity a = open();
        TabLayout tabs = a.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("七年级1班", tabs.getTabAt(0).getText().toString());
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/teach/courseware/list")
                && "301".equals(r.params().get("classId"))));
        RecyclerView list = page(a, 301).requireView().findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("批改：30/42", ((TextView) list.getChildAt(0).findViewById(R.id.tv_correct)).getText().toString());
        capture(a, "test-paper-list");
    }

    /**
     * FileUtils fixes its folders once per class loader, from the first app it meets; a sandbox of
     * its own (another graphics mode) keeps the exported file inside this app's shared folders.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void tickedPapersAreExportedAndShared() throws Exception {
        FragmentActivity a = open();
        click(a.findViewById(R.id.btn_export));
        CoursewareListFragment page = page(a, 301);
        TextView confirm = page.requireView().findViewById(R.id.tv_export_confirm);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        click(confirm);
        assertEquals("请选择要导出的作业", PaperEditTest.toast());

        RecyclerView list = page.requireView().findViewById(R.id.recycler_view);
        click(list.getChildAt(0));
        assertEquals("导出（已选1份）", confirm.getText().toString());
        click(confirm);
        Intent shared = null;
        for (int i = 0; i < 60 && shared == null; i++) {
            Thread.sleep(50);
            idle();
            shared = shadowOf(a).getNextStartedActivity();
        }
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/exam/statistic/score/compare/export")
                && r.body().contains("\"coursewareIdList\":[4101]")));
        assertNotNull(shared);
        assertEquals(Intent.ACTION_CHOOSER, shared.getAction());
        // the list leaves the export mode
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_export).getVisibility());
    }
}
