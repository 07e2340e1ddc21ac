/*
 * Tests the home page's study tab, its three inner pages, and the two screens it opens. Each test
 * builds a fresh HomeActivity with a school year in the settings, then moves through the UI. The
 * helpers until and lay let results arrive and give lists a size, so rows can be read. studyPage
 * and analysisList bring the tab to a given state, and openFirstGroup builds on analysisList.
 * Request checks read the backend's record. Where earlier requests could match, the test counts
 * them first and skips them.
 */
package com.orange.note.home.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.home.R;
import com.orange.note.home.ui.activity.HomeActivity;
import com.orange.note.home.ui.activity.StudyAnalysisMoreActivity;
import com.orange.note.home.ui.activity.StudyStudentDetailActivity;
import com.orange.note.home.ui.fragment.StudyAbilityFragment;
import com.orange.note.home.ui.fragment.StudyFragment;
import com.orange.note.home.ui.fragment.StudySortFragment;
import com.orange.note.common.widget.EmptyView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.orange.note.stub.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 学情 tab of the home page: picking a class loads that class's knowledge-point analysis, its
 * effort ranking and its students.
 */
public class StudyTabTest extends AppTest {

    /**
     * Polls up to 200 times, 25 ms apart, which is about 5 s. On timeout it returns silently, so
     * the assert that follows reports the failure.
     */
    static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /**
     * Measures 1080 px wide exactly and at most 1800 px tall; a RecyclerView creates its rows only
     * once it has been laid out with a size.
     */
    static void lay(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.AT_MOST));
        // A measured height of 0 would leave no room to place rows, so the height is kept at 1 px
        // or more.
        v.layout(0, 0, 1080, Math.max(v.getMeasuredHeight(), 1));
    }

    @Test
    public void studyTabPicksClassAndShowsItsAnalysis() throws Exception {
        AppSettings.putString("schoolYearId", "2024");
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        click(a.findViewById(R.id.tv_tab_study));
        Fragment study = a.getSupportFragmentManager().findFragmentByTag("/study/study_fragment");
        assertTrue(study instanceof StudyFragment);
        View root = study.requireView();

        // Tapping the class bar opens the class picker, and getLatestDialog returns it.
        click(root.findViewById(R.id.ll_class_info));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView classes = dialog.findViewById(R.id.recyclerView);
        // At least 3 items means the grade title plus at least two classes, so position 1 is a
        // class row.
        until(() -> classes.getAdapter().getItemCount() >= 3);
        lay(classes);
        // rows: the grade title, then its classes
        classes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_child).performClick();
        // The count taken here lets the searches below skip requests sent before the class was
        // picked.
        int before = backend.requests().size();
        dialog.findViewById(com.orange.note.common.R.id.tv_confirm).performClick();
        // The name and class_id are updated as soon as the picker is confirmed, before any request
        // comes back.
        assertEquals("七年级1班", ((TextView) root.findViewById(R.id.tv_class_name)).getText().toString());
        assertEquals("11", AppSettings.getString("class_id"));
        // the home info of the picked class, then that class's study data (for the class the
        // server answered with, which the home page stores)
        until(() -> backend.requests().stream().skip(before)
                .anyMatch(r -> r.path().equals("/teacher-app/api/statistics/current/correct/courseware/info")));
        // If the wait above timed out, findFirst().get() throws NoSuchElementException, which
        // fails the test here.
        BackendServer.Recorded info = backend.requests().stream().skip(before)
                .filter(r -> r.path().equals("/teacher-app/api/statistics/current/correct/courseware/info")).findFirst().get();
        assertEquals("11", info.params().get("classId"));
        until(() -> backend.requests().stream().skip(before)
                .anyMatch(r -> r.path().equals("/teacher-app/api/statistics/score/knowledge/tree/analyse")));
        BackendServer.Recorded analysis = backend.requests().stream().skip(before)
                .filter(r -> r.path().equals("/teacher-app/api/statistics/score/knowledge/tree/analyse")).findFirst().get();
        assertNotNull(analysis.params().get("classId"));
        // Unlike the searches above, await scans every recorded request, including those from
        // before the pick.
        assertNotNull(SmartClassTest.await("/teacher-app/api/statistics/score/hardcount/sort/analyse"));
        // The analysis list is looked up inside the view pager, on its current page.
        RecyclerView list = root.findViewById(R.id.view_pager).findViewById(R.id.recycler_view);
        // The first row must no longer have view type 0x555 before its title is read.
        until(() -> list.getAdapter().getItemCount() >= 1 && list.getAdapter().getItemViewType(0) != 0x555);
        lay(list);
        assertEquals("有理数", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        capture(a, "home-study-tab");
    }

    /** The home page's study tab, on its page at index tab: that page. */
    private static Fragment studyPage(int tab, Class<? extends Fragment> page) throws Exception {
        AppSettings.putString("schoolYearId", "2024");
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        click(a.findViewById(R.id.tv_tab_study));
        Fragment study = a.getSupportFragmentManager().findFragmentByTag("/study/study_fragment");
        ((com.google.android.material.tabs.TabLayout) study.requireView().findViewById(R.id.tab_layout))
                .getTabAt(tab).select();
        // After the tab is selected, idle lets the pager attach the page fragment; without it the
        // filter below finds nothing, and get() throws.
        idle();
        return study.getChildFragmentManager().getFragments().stream().filter(page::isInstance).findFirst().get();
    }

    @Test
    public void abilityPageShowsFirstStudentAndItsTabs() throws Exception {
        // Index 2 of the study tab is the ability page.
        Fragment ability = studyPage(2, StudyAbilityFragment.class);
        TextView name = ability.requireView().findViewById(R.id.tv_student_name);
        until(() -> "张小明".contentEquals(name.getText()));
        assertEquals("张小明", name.getText().toString());
        com.google.android.material.tabs.TabLayout tabs = ability.requireView().findViewById(R.id.tab_layout);
        // The tab count must be exactly 1, and the next line reads that tab's custom view.
        until(() -> tabs.getTabCount() == 1);
        assertEquals("核心素养", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tv_tab)).getText().toString());
        // the core page loads the first student's literacy
        BackendServer.Recorded core = SmartClassTest.await("/teacher-app/api/statistics/score/core/literacy/analyseV2");
        assertNotNull(core);
        // The core page's request must carry 501, the first student's id.
        assertEquals("501", core.params().get("studentId"));
    }

    /** The study tab's analysis page with its groups listed. */
    private static RecyclerView analysisList() throws Exception {
        AppSettings.putString("schoolYearId", "2024");
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        click(a.findViewById(R.id.tv_tab_study));
        View root = a.getSupportFragmentManager().findFragmentByTag("/study/study_fragment").requireView();
        RecyclerView list = root.findViewById(R.id.view_pager).findViewById(R.id.recycler_view);
        // Same wait as in the class-picking test, so the first group row exists before it is
        // tapped.
        until(() -> list.getAdapter().getItemCount() >= 1 && list.getAdapter().getItemViewType(0) != 0x555);
        lay(list);
        return list;
    }

    /** Taps the first group and opens the screen the app starts for it, once it has loaded. */
    private static StudyAnalysisMoreActivity openFirstGroup() throws Exception {
        click(analysisList().getChildAt(0));
        // routedTo gives back the Intent that was started, and building from it passes the group's
        // extras on.
        Intent started = routedTo(StudyAnalysisMoreActivity.class);
        StudyAnalysisMoreActivity more = Robolectric.buildActivity(StudyAnalysisMoreActivity.class, started).setup().get();
        // the loading dialog shows until the answer is in
        until(() -> !more.isLoading());
        // The decor view is laid out so the screen's rows exist for getChildAt.
        lay(more.getWindow().getDecorView());
        return more;
    }

    @Test
    public void tappedGroupOpensItsKnowledgeAnalysis() throws Exception {
        StudyAnalysisMoreActivity more = openFirstGroup();
        BackendServer.Recorded r = SmartClassTest.await("/teacher-app/api/statistics/score/knowledge/list/analyse");
        // "k1" is the id of the first group, the one that was tapped.
        assertEquals("k1", r.params().get("knowledgeId"));
        // the class and school year in the settings, as the study pages ask
        assertEquals(AppSettings.getString("schoolYearId"), r.params().get("schoolYearId"));
        assertEquals(AppSettings.getString("class_id"), r.params().get("classId"));
        RecyclerView rows = more.findViewById(R.id.recycler_view);
        // The first row's ll_contain holds 2 children, which the later assert checks.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("有理数的加法", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals(2, ((android.view.ViewGroup) rows.getChildAt(0).findViewById(R.id.ll_contain)).getChildCount());
        capture(more, "study-analysis-more");
    }

    @Test
    public void emptyKnowledgeAnalysisShowsEmptyView() throws Exception {
        // The answer is set before the screen opens, so its single request receives an empty list
        // for k1.
        backend.put("/teacher-app/api/statistics/score/knowledge/list/analyse", "{\"k1\":[]}");
        StudyAnalysisMoreActivity more = openFirstGroup();
        RecyclerView rows = more.findViewById(R.id.recycler_view);
        // With no data, position 0 holds the adapter's empty view, whose first child is the
        // EmptyView.
        assertEquals(BaseQuickAdapter.EMPTY_VIEW, rows.getAdapter().getItemViewType(0));
        assertTrue(((android.view.ViewGroup) rows.getChildAt(0)).getChildAt(0) instanceof EmptyView);
    }

    @Test
    public void tappedStudentOpensItsExams() throws Exception {
        // Index 1 is the sort page, whose list starts with a header card.
        Fragment sort = studyPage(1, StudySortFragment.class);
        RecyclerView students = sort.requireView().findViewById(R.id.recycler_view);
        // the header card, then the students
        until(() -> students.getAdapter().getItemCount() >= 3);
        lay(students);
        // Position 2 is the second student, after the header at 0 and the first student at 1, so
        // the id is 502.
        click(students.findViewHolderForAdapterPosition(2).itemView);
        Intent started = routedTo(StudyStudentDetailActivity.class);
        assertEquals("502", started.getStringExtra("studentId"));
        StudyStudentDetailActivity detail = Robolectric.buildActivity(StudyStudentDetailActivity.class, started).setup().get();
        until(() -> !detail.isLoading());
        // The path is matched exactly as the app spells it.
        BackendServer.Recorded r = SmartClassTest.await("/teacher-app/api/statistics/score/studnet/hardcount/sort/analyse");
        assertEquals("502", r.params().get("studentId"));
        assertEquals("李小红", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("排名 2", ((TextView) detail.findViewById(R.id.tv_sort)).getText().toString());
        RecyclerView exams = detail.findViewById(R.id.recycler_view);
        assertEquals(2, exams.getAdapter().getItemCount());
        // The item count can be read without layout, but getChildAt needs the rows to be laid out
        // first.
        lay(detail.getWindow().getDecorView());
        View first = exams.getChildAt(0);
        assertEquals("第一次月考", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("90", ((TextView) first.findViewById(R.id.tv_score)).getText().toString());
        assertEquals("99", ((TextView) first.findViewById(R.id.tv_hard)).getText().toString());
        capture(detail, "study-student-detail");
    }
}
