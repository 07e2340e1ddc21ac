/*
 * Drives ClassStatisticsActivity from a built Intent against the recording backend and checks both
 * the requests it sends and what it draws. The open helpers start the activity, wait until the
 * title bar has text, then measure and lay out the window at 1080×1920 so that list rows exist and
 * can be read. Tests that need a different answer call backend.put before opening, because the
 * load begins during setup. The detail-tab tests add the routed fragments into the running
 * activity with addTab, feed them rows parsed by detail, and follow clicks to popups whose titles
 * popupTitle reads.
 */
package com.orange.note.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.AppTest;
import com.orange.note.home.R;
import com.orange.note.home.http.model.TotalClassStatisticsModel;
import com.orange.note.home.ui.activity.ClassStatisticsActivity;
import com.orange.note.home.ui.fragment.ClassStatisticsKnowledgeRankFragment;
import com.orange.note.home.ui.fragment.ClassStatisticsProblemRankFragment;
import com.orange.note.home.ui.fragment.ClassStatisticsScoreRankFragment;
import com.orange.note.home.widget.mypie.MyPieChart;
import com.orange.note.stub.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/**
 * A class's homework statistics (/home/class_statistics, opened from the homework and workbook
 * lists with taskId/classId or chapterId/isWorkBook), started with the Intent ARouter builds for
 * that route. Its detail tabs are routed fragments, shown here in this screen as ARouter makes
 * them (new instance, the route's extras).
 */
public class ClassStatisticsTest extends AppTest {

    /**
     * Opens a homework's statistics; taskId 11 and classId 3 are put as ints, and the first test
     * expects them in the load request as the strings "11" and "3".
     */
    private ClassStatisticsActivity open() throws InterruptedException {
        return open(new Intent(RuntimeEnvironment.getApplication(), ClassStatisticsActivity.class)
            .putExtra("taskId", 11).putExtra("classId", 3));
    }

    /** A workbook chapter's statistics (from the workbook lists: chapterId, isWorkBook). */
    private ClassStatisticsActivity openChapter() throws InterruptedException {
        // chapterId is put as the string "600", and isWorkBook true sends the load to the workbook
        // statistics path instead of the homework one.
        return open(new Intent(RuntimeEnvironment.getApplication(), ClassStatisticsActivity.class)
            .putExtra("chapterId", "600").putExtra("isWorkBook", true).putExtra("classId", 3));
    }

    /**
     * setup() runs the lifecycle through resume. The title text only appears once the statistics
     * answer is shown, so waiting on it comes before the layout pass.
     */
    private ClassStatisticsActivity open(Intent intent) throws InterruptedException {
        ClassStatisticsActivity a = Robolectric.buildActivity(ClassStatisticsActivity.class, intent).setup().get();
        XueQingSettingTest.waitFor(() -> ((TextView) a.findViewById(R.id.bar_title)).length() > 0);
        layout(a.getWindow().getDecorView());
        return a;
    }

    private static void layout(View root) {
        // Exact specs give a fixed portrait size. A RecyclerView creates no child rows until it is
        // measured and laid out, so without this getChildAt would return null.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String popupTitle() {
        // The latest popup the application created; the test fails here unless one exists and is
        // showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        return ((TextView) popup.getContentView().findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void completionScoreBandsAndClassCompare() throws Exception {
        ClassStatisticsActivity a = open();
        // The first request on the homework statistics path; get() throws if the activity never
        // sent it.
        BackendServer.Recorded load = backend.requests().stream()
            .filter(r -> r.path().equals("/teacher-app/api/studentwork/statistics/class")).findFirst().get();
        assertEquals("11", load.params().get("taskId"));
        assertEquals("3", load.params().get("classId"));
        assertEquals("七年级(1)班", text(a.getWindow().getDecorView(), R.id.bar_title));
        assertEquals("第一章 有理数", text(a.getWindow().getDecorView(), R.id.bar_tip));

        MyPieChart pie = a.findViewById(R.id.pieChart);
        // 4 students, 1 of them in the blank band (score value 0): 75% done
        assertEquals("75%\n批改完成率", pie.getCenterText().toString());
        // Three slices for the three score bands.
        assertEquals(3, pie.getData().getDataSet().getEntryCount());
        // On open, the slice at x 0 is highlighted and the student list below shows the first
        // band's 2 students.
        assertEquals(0f, pie.getHighlighted()[0].getX(), 0f);

        RecyclerView bands = a.findViewById(R.id.recyclerView_scores);
        assertEquals(3, bands.getAdapter().getItemCount());
        assertEquals("2人", text(bands.getChildAt(0), R.id.tv_count));
        RecyclerView students = a.findViewById(R.id.recyclerView_scores_student);
        assertEquals(2, students.getAdapter().getItemCount());
        assertEquals("张三", text(students.getChildAt(0), R.id.tv_name));

        // Tapping the second band switches the student list to that band's 1 student and moves the
        // pie highlight to x 1, keeping the chart and the list in step.
        click(bands.getChildAt(1));
        // The adapter's new rows only appear after another layout pass, and the list is looked up
        // again before it is read.
        layout(a.getWindow().getDecorView());
        students = a.findViewById(R.id.recyclerView_scores_student);
        assertEquals(1, students.getAdapter().getItemCount());
        assertEquals("王五", text(students.getChildAt(0), R.id.tv_name));
        assertEquals(1f, pie.getHighlighted()[0].getX(), 0f);

        RecyclerView compare = a.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_class_compare).getVisibility());
        // Two rows in the class comparison.
        assertEquals(2, compare.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_setting).getVisibility());
        capture(a, "class-statistics");

        // a student of the band opens that student's homework result
        click(students.getChildAt(0));
        // The extras carry the tapped student's id 9 together with this screen's own taskId 11 and
        // classId 3.
        Intent result = routedTo(com.orange.note.home.ui.activity.StudentWorkStudentStatisticsActivity.class);
        assertEquals(9, result.getIntExtra("studentId", 0));
        assertEquals(11, result.getIntExtra("taskId", 0));
        assertEquals(3, result.getIntExtra("classId", 0));
    }

    @Test
    public void settingOpensWhenTheStatisticsCarryNoCourseware() throws Exception {
        // This answer sets correctResultMode 1 and has no courseware field at all, with total 0.
        backend.put("/teacher-app/api/studentwork/statistics/class",
            "{\"correctResultMode\": 1, \"correctStatistics\": {\"total\": 0, \"className\": \"七年级(1)班\", \"chapterName\": \"第一章 有理数\"}}");
        // Put before open() so that the setting's score-level request finds this answer ready; it
        // lists four score bands by minScore and four grade-rank bands.
        backend.put("/teacher-app/api/exam/teacher/score/count/level",
            "{\"score\":[{\"label\":\"优秀\",\"minScore\":90},{\"label\":\"良好\",\"minScore\":80},"
            + "{\"label\":\"中等\",\"minScore\":70},{\"label\":\"及格\",\"minScore\":60}],"
            + "\"gradeRank\":[{\"label\":\"前10名\",\"minScore\":10},{\"label\":\"11-30名\",\"minScore\":30},"
            + "{\"label\":\"31-60名\",\"minScore\":60},{\"label\":\"60名以后\",\"minScore\":100}]}");
        ClassStatisticsActivity a = open();
        click(a.findViewById(R.id.tv_setting));
        // no courseware: the setting asks with 0, as for a screen opened without one
        XueQingSettingTest.waitFor(() -> backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/exam/teacher/score/count/level")));
        // The coursewareId parameter goes out as the string "0".
        assertEquals("0", backend.requests().stream().filter(r -> r.path().equals("/teacher-app/api/exam/teacher/score/count/level")).findFirst().get().params().get("coursewareId"));
    }

    @Test
    public void studentFilterListsTheClass() throws Exception {
        ClassStatisticsActivity a = open();
        // The filter menu opens a popup. Only after it exists does the test check that the
        // screen-student list was requested, that it shows 2 entries, and that the shadow view
        // over the screen is visible.
        click(a.findViewById(R.id.bar_menu));
        XueQingSettingTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/studentwork/academic/screen/student")));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView tags = popup.getContentView().findViewById(R.id.recyclerView);
        assertEquals(2, tags.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.shadow).getVisibility());
    }

    @Test
    public void workbookFilterMenuLeavesNoLoadingShowing() throws Exception {
        // The workbook variant opens by chapterId. After the filter tap and a pass of pending
        // work, the activity must not be left in its loading state.
        ClassStatisticsActivity a = openChapter();
        click(a.findViewById(R.id.bar_menu));
        idle();
        assertFalse(a.isLoading());
    }

    @Test
    public void statisticsWithNoScoreBandsOpen() throws Exception {
        // The detail array is empty. The screen must still open, with an empty score-band list.
        backend.put("/teacher-app/api/studentwork/statistics/class",
            "{\"correctStatistics\": {\"total\": 0, \"className\": \"七年级(1)班\", \"chapterName\": \"第一章 有理数\", \"detail\": []}}");
        ClassStatisticsActivity a = open();
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.recyclerView_scores)).getAdapter().getItemCount());
    }

    /**
     * Adds the fragment to base_view of the running activity. The arguments are set before the
     * commit so they are in place when the view is created. commitNow runs synchronously, so
     * requireView() works as soon as this returns.
     */
    private static <T extends Fragment> T addTab(ClassStatisticsActivity a, T fragment, Bundle args) {
        fragment.setArguments(args);
        a.getSupportFragmentManager().beginTransaction().add(R.id.base_view, fragment).commitNow();
        idle();
        layout(a.getWindow().getDecorView());
        return fragment;
    }

    /** The detail tabs' rows as the statistics answer carries them (detailStatistics). */
    private static TotalClassStatisticsModel.DetailStatisticsBean detail(String json) {
        // Parsed with the app's own JsonUtils, so the lenient JSON below (unquoted keys, single
        // quotes) must be accepted by it.
        return com.orange.note.common.util.JsonUtils.fromJson(json, TotalClassStatisticsModel.DetailStatisticsBean.class);
    }

    @Test
    public void homeworkDetailTabRanksStudentsAndShowsTheirWrongProblems() throws Exception {
        ClassStatisticsActivity a = openChapter();
        // The workbook load uses its own path and sends chapterId "600".
        BackendServer.Recorded load = backend.requests().stream()
            .filter(r -> r.path().equals("/teacher-app/api/workbook/statistics/class")).findFirst().get();
        assertEquals("600", load.params().get("chapterId"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_export).getVisibility());
        Bundle args = new Bundle();
        // Three rows: 张三 scored 92 and ranks 1, 李四 has '-' for every figure and state 0, and 王五
        // scored 75 and ranks 2.
        args.putSerializable("scoreRankVOList", detail("{scoreRankVOList:["
            + "{studentId:7,studentName:'张三',gotScore:'92',score:'A',state:20,color:'#47D738',wrongCount:'2',classRank:'1'},"
            + "{studentId:8,studentName:'李四',gotScore:'-',score:'-',state:0,color:'#999999',wrongCount:'-',classRank:'-'},"
            + "{studentId:9,studentName:'王五',gotScore:'75',score:'C',state:20,color:'#FFAA00',wrongCount:'4',classRank:'2'}]}").scoreRankVOList);
        args.putInt("correctResultMode", 1);
        args.putInt("classId", 3);
        args.putString("chapterId", "600");
        View tab = addTab(a, new ClassStatisticsScoreRankFragment(), args).requireView();
        RecyclerView names = tab.findViewById(R.id.recyclerView_name);
        // 李四, with state 0, is the second name row and is marked (未批改).
        assertEquals("(未批改)", text(names.getChildAt(1), R.id.tv_correct_state));
        // the score header sorts by score, first tap lowest first (a missing score lowest of all)
        click(tab.findViewById(R.id.title_6));
        // After the ascending sort the order is 李四 ('-'), 王五 (75), 张三 (92). The score cells
        // reorder along with the names, so cell row 1 shows 75.
        layout(a.getWindow().getDecorView());
        assertEquals("李四", text(names.getChildAt(0), R.id.tv_student_name));
        assertEquals("王五", text(names.getChildAt(1), R.id.tv_student_name));
        RecyclerView cells = tab.findViewById(R.id.recyclerView);
        assertEquals("75", text(cells.getChildAt(1), R.id.tv_score));

        // a student's wrong-problem count lists that student's wrong problems
        click(cells.getChildAt(2).findViewById(R.id.tv_problem_count));
        XueQingSettingTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        BackendServer.Recorded sent = backend.requests().stream()
            .filter(r -> r.path().equals("/teacher-app/api/workbook/class/student/problem")).findFirst().get();
        assertEquals("7", sent.params().get("studentId"));
        assertEquals("张三—2道错题", popupTitle());
    }

    @Test
    public void problemAndKnowledgeRankingsShowWhoGotThemWrong() throws Exception {
        ClassStatisticsActivity a = openChapter();
        Bundle args = new Bundle();
        // One problem row: question 3, sub 0, score unit 1.
        args.putSerializable("problemRankVOList", detail("{problemRankVOList:[{wrongProblemNumber:'第3题',wrongPeopleNumber:'2人',"
            + "knowledgeListStr:'有理数加法',questionNo:3,subNo:0,scoreUnitNo:1}]}").problemRankVOList);
        View tab = addTab(a, new ClassStatisticsProblemRankFragment(), args).requireView();
        RecyclerView rows = tab.findViewById(R.id.recyclerView);
        assertEquals("有理数加法", text(rows.getChildAt(0), R.id.tv_knowledge));
        // Tapping the row asks which students got it wrong, sending questionNo and scoreUnitNo
        // from the row.
        click(rows.getChildAt(0));
        XueQingSettingTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        BackendServer.Recorded sent = backend.requests().stream()
            .filter(r -> r.path().equals("/teacher-app/api/workbook/class/problem/student")).findFirst().get();
        assertEquals("3", sent.params().get("questionNo"));
        assertEquals("1", sent.params().get("scoreUnitNo"));
        assertEquals("第3题—2人出错", popupTitle());

        args = new Bundle();
        args.putSerializable("knowledgeRankVOList", detail("{knowledgeRankVOList:[{id:'k1',name:'绝对值',wrongPeopleNumber:'1人',questionList:['3','5']}]}").knowledgeRankVOList);
        // Closed first, so a showing latest popup below can only come from the knowledge row.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        tab = addTab(a, new ClassStatisticsKnowledgeRankFragment(), args).requireView();
        rows = tab.findViewById(R.id.recyclerView);
        // The questionList values '3' and '5' are joined with a comma.
        assertEquals("3,5", text(rows.getChildAt(0), R.id.tv_problem));
        click(rows.getChildAt(0));
        XueQingSettingTest.waitFor(() -> backend.requests().stream().anyMatch(r -> r.path().endsWith("/problem/knowledge")));
        // the problem popup was dismissed above: the latest popup shows again once the students are in
        XueQingSettingTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // The request carries the row's id k1 as knowledgeId.
        assertEquals("k1", backend.requests().stream().filter(r -> r.path().endsWith("/problem/knowledge")).findFirst().get().params().get("knowledgeId"));
        assertEquals("绝对值—1人出错", popupTitle());
    }
}
