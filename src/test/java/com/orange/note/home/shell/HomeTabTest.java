/*
 * Tests the home fragment inside HomeActivity, started the way the app opens it after login. Each
 * test calls openHome and then waits with StudyTabTest.until for the score card, because the
 * fragment fills itself from backend answers that arrive after setup. SmartClassTest.await returns
 * the recorded request for a path once that request is made. Taps on the cards are checked with
 * routedTo against the activity and extras they start. The workbook card's route is followed into
 * a real WorkbookSelectActivity to show that a picked lesson updates the card, and class and
 * subject changes go through dialogs read from ShadowDialog.
 */
package com.orange.note.home.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.home.R;
import com.orange.note.home.WorkbookSelectTest;
import com.orange.note.home.ui.activity.AboutChengguoActivity;
import com.orange.note.home.ui.activity.HomeActivity;
import com.orange.note.home.ui.activity.SmartClassActivity;
import com.orange.note.home.ui.activity.ProblemErrorDetailActivity;
import com.orange.note.home.ui.activity.WatchProgressActivity;
import com.orange.note.home.ui.activity.WorkbookSelectActivity;
import com.orange.note.stub.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 首页, the home page's first tab after login: the teacher's current class, subject and
 * courseware, the class's score card and the score/revise analysis of that courseware.
 */
public class HomeTabTest extends AppTest {

    static HomeActivity openHome() throws Exception {
        // These flags start the home screen in a new, cleared task, as after login.
        Intent login = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return Robolectric.buildActivity(HomeActivity.class, login).setup().get();
    }

    @Test
    public void homeAfterLoginShowsClassSubjectCoursewareAndScores() throws Exception {
        HomeActivity a = openHome();
        // The current courseware info request must be made. The analysis request must carry that
        // courseware, 501, which is also stored.
        assertNotNull(SmartClassTest.await("/teacher-app/api/statistics/current/correct/courseware/info"));
        BackendServer.Recorded classInfo = SmartClassTest.await("/teacher-app/api/statistics/class/courseware/score/analyse");
        assertNotNull(classInfo);
        // the courseware the server reported is stored and asked for
        assertTrue(classInfo.body().contains("\"coursewareId\":\"501\""));
        assertEquals("501", AppSettings.getString("courseware_id"));

        // The home fragment is found by its route string, used as the fragment tag.
        Fragment home = a.getSupportFragmentManager().findFragmentByTag("/home/home_fragment");
        View root = home.requireView();
        StudyTabTest.until(() -> root.findViewById(R.id.cv_contain_score).getVisibility() == View.VISIBLE);
        assertEquals("七年级(4)班", ((TextView) root.findViewById(R.id.tv_class_name)).getText().toString());
        assertEquals("数学", ((TextView) root.findViewById(R.id.tv_subject_name)).getText().toString());
        assertEquals("第一章 有理数", ((TextView) root.findViewById(R.id.tv_work_name)).getText().toString());
        assertEquals("98", ((TextView) root.findViewById(R.id.tv_score_max)).getText().toString());
        assertEquals("班级分数", ((TextView) root.findViewById(R.id.tv_score_title)).getText().toString());

        // 成绩分析 page: the groups of the score analysis; a tap opens the group's students
        RecyclerView groups = root.findViewById(R.id.fl_contain_analysis_item).findViewById(R.id.recycler_view);
        // The wait requires two items with view type 1 at position 0 before layout, so the group
        // rows are in place when the label is read.
        StudyTabTest.until(() -> groups.getAdapter().getItemCount() == 2 && groups.getAdapter().getItemViewType(0) == 1);
        StudyTabTest.lay(groups);
        assertEquals("优秀", ((TextView) groups.getChildAt(0).findViewById(R.id.tv_label)).getText().toString());
        click(groups.getChildAt(0));
        // Tapping the first group adds one student row, taking the adapter from two items to
        // three.
        assertEquals(3, groups.getAdapter().getItemCount());
        capture(a, "home-page");
    }

    @Test
    public void coursewareCardScoreCardAndWrongChartOpenTheirPages() throws Exception {
        HomeActivity a = openHome();
        View root = a.getSupportFragmentManager().findFragmentByTag("/home/home_fragment").requireView();
        StudyTabTest.until(() -> root.findViewById(R.id.cv_contain_score).getVisibility() == View.VISIBLE);
        click(root.findViewById(R.id.cl_report_student));
        // coursewareId reaches the progress screen as a string but the error detail and smart
        // class screens as ints, so each is read with the matching getter.
        assertEquals("501", routedTo(WatchProgressActivity.class).getStringExtra("coursewareId"));
        click(root.findViewById(R.id.ll_more));
        Intent detail = routedTo(ProblemErrorDetailActivity.class);
        assertEquals(501, detail.getIntExtra("coursewareId", 0));
        assertEquals(804, detail.getIntExtra("classId", 0));
        click(root.findViewById(R.id.iv_smart_class));
        assertEquals(501, routedTo(SmartClassActivity.class).getIntExtra("coursewareId", 0));
        click(root.findViewById(R.id.ll_user_info));
        routedTo(AboutChengguoActivity.class);

        click(root.findViewById(R.id.cv_contain_work));
        Intent select = routedTo(WorkbookSelectActivity.class);
        assertEquals("301", select.getStringExtra("workbookId"));
        // a lesson picked in the workbook tree becomes the card's courseware
        WorkbookSelectActivity tree = Robolectric.buildActivity(WorkbookSelectActivity.class, select).setup().get();
        WorkbookSelectTest.settle(tree);
        // The first chapter is tapped open and settled before its lesson row exists to be tapped.
        click(WorkbookSelectTest.row(tree, "第一章 有理数"));
        WorkbookSelectTest.settle(tree);
        click(WorkbookSelectTest.row(tree, "1.1 正数和负数"));
        // The name is read from the same home fragment view, which shows the picked lesson without
        // being opened again.
        assertEquals("1.1 正数和负数", ((TextView) root.findViewById(R.id.tv_work_name)).getText().toString());
    }

    @Test
    public void switchingClassAndSubjectReloadsTheHomePage() throws Exception {
        HomeActivity a = openHome();
        View root = a.getSupportFragmentManager().findFragmentByTag("/home/home_fragment").requireView();
        StudyTabTest.until(() -> "七年级(4)班".contentEquals(((TextView) root.findViewById(R.id.tv_class_name)).getText()));

        click(root.findViewById(R.id.ll_class_info));
        Dialog classes = ShadowDialog.getLatestDialog();
        RecyclerView classList = classes.findViewById(R.id.recyclerView);
        StudyTabTest.until(() -> classList.getAdapter().getItemCount() >= 3);
        StudyTabTest.lay(classList);
        // Position 2 is the third class item. The click goes to its tv_child view, which selects
        // it.
        classList.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_child).performClick();
        // The request count is taken before confirming, so the first request recorded after it is
        // the reload.
        int before = backend.requests().size();
        classes.findViewById(com.orange.note.common.R.id.tv_confirm).performClick();
        // shown and stored at once; the reload then brings what the server holds for that class
        assertEquals("七年级2班", ((TextView) root.findViewById(R.id.tv_class_name)).getText().toString());
        assertEquals("12", AppSettings.getString("class_id"));
        StudyTabTest.until(() -> backend.requests().size() > before);
        BackendServer.Recorded reload = backend.requests().get(before);
        assertEquals("/teacher-app/api/statistics/current/correct/courseware/info", reload.path());
        assertEquals("12", reload.params().get("classId"));

        // the reload has come back (the stand-in answers with its one sample class)
        StudyTabTest.until(() -> "七年级(4)班".contentEquals(((TextView) root.findViewById(R.id.tv_class_name)).getText()));

        click(root.findViewById(R.id.ll_subject_info));
        Dialog subjects = ShadowDialog.getLatestDialog();
        RecyclerView subjectList = subjects.findViewById(R.id.recyclerView);
        StudyTabTest.until(() -> subjectList.getAdapter().getItemCount() >= 2);
        StudyTabTest.lay(subjectList);
        // Position 1 picks the second subject. Confirming shows its name and stores its id.
        subjectList.findViewHolderForAdapterPosition(1).itemView.performClick();
        subjects.findViewById(com.orange.note.common.R.id.tv_confirm).performClick();
        assertEquals("英语", ((TextView) root.findViewById(R.id.tv_subject_name)).getText().toString());
        assertEquals("3", AppSettings.getString("subject_id"));
    }

    @Test
    public void smartClassButtonDragsSideways() throws Exception {
        HomeActivity a = openHome();
        View button = a.getSupportFragmentManager().findFragmentByTag("/home/home_fragment").requireView().findViewById(R.id.iv_smart_class);
        int top = ((FrameLayout.LayoutParams) button.getLayoutParams()).topMargin;
        // No ACTION_UP is sent: the margins are read right after the move, so the button must
        // update them during the move itself.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 70, 60, 0));
        // the finger went 50 to the right and 40 down: the button follows it sideways only
        assertEquals(50, ((FrameLayout.LayoutParams) button.getLayoutParams()).leftMargin);
        assertEquals(top, ((FrameLayout.LayoutParams) button.getLayoutParams()).topMargin);
    }
}
