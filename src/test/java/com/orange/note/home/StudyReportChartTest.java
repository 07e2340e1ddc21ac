/*
 * Opens the student exam study report fragment on a hand-built statistics model and checks its
 * summary blocks, its score line chart, the highlighted latest exam and the marker drawn for it.
 * exam builds the model, with four fixed category blocks and one score row per exam. open puts
 * that model and the string ids into the fragment's arguments, attaches a new fragment to a bare
 * FragmentActivity, and runs the main looper until the chart is drawn. text reads a TextView by
 * id. Every test builds its own model and activity, so the tests share no state with each other.
 */
package com.orange.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.github.mikephil.charting.highlight.Highlight;
import com.orange.note.AppTest;
import com.orange.note.home.http.model.ExamStatisticQueryModel;
import com.orange.note.home.ui.fragment.StudentExamStudyReportFragment;
import com.orange.note.home.widget.StudyReportLineChart;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A student's exam study report: the score line chart with its markers. The fragment's route
 * (/home/student_sexam_study_report_fragment): the fragment is made as ARouter makes it for that
 * route (new instance, the route's extras as arguments) and shown in a plain host.
 */
public class StudyReportChartTest extends AppTest {

    /**
     * The model has maxScore "100" and four category blocks, each a label, a unit and a value,
     * which fill the summary views. It then gets one score row per exam, in order. For exams = 3
     * the scores are 70, 75 and 80, the class ranks are 10, 9 and 8, and the courseware ids are
     * 500, 501 and 502. For exams = 0 the score list is left empty.
     */
    private static ExamStatisticQueryModel exam(int exams) {
        ExamStatisticQueryModel exam = new ExamStatisticQueryModel();
        exam.maxScore = "100";
        exam.categoryStatisticsList = new ArrayList<>();
        String[][] blocks = {{"新增错题", "题", "12"}, {"平均分", "分", "81.5"}, {"优秀", "次", "2"}, {"及格", "次", "3"}};
        for (String[] b : blocks) {
            ExamStatisticQueryModel.CategoryStatisticsListBean bean = new ExamStatisticQueryModel.CategoryStatisticsListBean();
            bean.label = b[0];
            bean.unit = b[1];
            bean.value = b[2];
            exam.categoryStatisticsList.add(bean);
        }
        exam.scoreStatisticsList = new ArrayList<>();
        for (int i = 0; i < exams; i++) {
            ExamStatisticQueryModel.ScoreStatisticsListBean bean = new ExamStatisticQueryModel.ScoreStatisticsListBean();
            // Names are numbered from 1, so the row at index 11 is named "第12单元测试", which the zoom
            // test reads back from the x axis.
            bean.name = "第" + (i + 1) + "单元测试";
            bean.gotScore = String.valueOf(70 + i * 5);
            bean.classRank = 10 - i;
            bean.gradeRank = 40 - i;
            bean.classId = 3;
            bean.coursewareId = 500 + i;
            bean.studentId = 7;
            bean.studentName = "张三";
            exam.scoreStatisticsList.add(bean);
        }
        return exam;
    }

    /**
     * The ids go in as strings and the model goes in as a Parcelable under "exam", matching the
     * extras the route carries.
     */
    private FragmentActivity open(ExamStatisticQueryModel exam) {
        Bundle args = new Bundle();
        args.putString("classId", "3");
        args.putString("subjectId", "2");
        args.putString("studentId", "7");
        args.putParcelable("exam", exam);
        StudentExamStudyReportFragment fragment = new StudentExamStudyReportFragment();
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow creates the fragment's views at once, so findViewById works as soon as open
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        // Running the looper forward by 200 ms lets work the fragment posts with a delay finish
        // before any check reads the chart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    private static String text(FragmentActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void scoresAreChartedAndLatestExamIsMarked() throws Exception {
        FragmentActivity a = open(exam(3));
        assertEquals("12", text(a, R.id.problem_add_count));
        assertEquals("平均分", text(a, R.id.label_avg));
        // tv_jiGe shows the value of the fourth category block ("3"), and problem_add_count shows
        // the value of the first ("12").
        assertEquals("3", text(a, R.id.tv_jiGe));
        StudyReportLineChart chart = a.findViewById(R.id.line_chart);
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertEquals(3, chart.getData().getEntryCount());
        // The top of the left axis comes from maxScore "100".
        assertEquals(100f, chart.getAxisLeft().getAxisMaximum(), 0f);
        Highlight[] highlighted = chart.getHighlighted();
        assertNotNull(highlighted);
        // X is the entry index, so 2 is the third and last of the three exams: the latest exam is
        // the one highlighted.
        assertEquals(2f, highlighted[0].getX(), 0f);
        assertFalse(chart.hasNoMarkers());
        capture(a, "student-exam-study-report");

        // A tap on the drawn marker opens the exam's details and tells the report to refresh.
        List<Intent> posted = new ArrayList<>();
        onBus(posted);
        // The tap lands 20 px right of and below the highlighted point's drawn position, inside
        // the marker drawn there, not on the line itself.
        float x = highlighted[0].getDrawX() + 20f;
        float y = highlighted[0].getDrawY() + 20f;
        long now = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later, at the same spot, form a single tap.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // One tap must post exactly one bus intent, and its action asks the report to refresh.
        assertEquals(1, posted.size());
        assertEquals("REFRESH_CONTENT", posted.get(0).getAction());
    }

    @Test
    public void noExamsShowsTheEmptyView() {
        // With no score rows the chart is hidden and the empty view shown, yet the average still
        // comes from the second category block ("81.5").
        FragmentActivity a = open(exam(0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_empty_view).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.line_chart).getVisibility());
        assertEquals("81.5", text(a, R.id.tv_avg));
    }

    @Test
    public void fewerThanFourStatBlocksStillChartTheScores() {
        ExamStatisticQueryModel exam = exam(3);
        // Clearing subList(2, 4) removes the third and fourth blocks, leaving two; the chart must
        // still show all three scores.
        exam.categoryStatisticsList.subList(2, 4).clear();
        FragmentActivity a = open(exam);
        StudyReportLineChart chart = a.findViewById(R.id.line_chart);
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertEquals(3, chart.getData().getEntryCount());
    }

    @Test
    public void manyExamsZoomToAboutSixPerScreen() throws Exception {
        FragmentActivity a = open(exam(12));
        StudyReportLineChart chart = a.findViewById(R.id.line_chart);
        assertEquals(12, chart.getData().getEntryCount());
        capture(a, "student-exam-study-report-zoomed");
        // The formatter may split a label across lines, so line breaks are removed before
        // comparing the label at index 11.
        String label = chart.getXAxis().getValueFormatter().getAxisLabel(11f, chart.getXAxis());
        assertEquals("第12单元测试", label.replace("\n", ""));
        // With 12 entries, between 5 and 7 axis labels means the chart is zoomed to roughly six
        // exams per screen.
        assertTrue(chart.getXAxis().mEntries.length >= 5);
        assertTrue(chart.getXAxis().mEntries.length <= 7);
    }
}
