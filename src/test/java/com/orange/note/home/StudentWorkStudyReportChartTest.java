/*
 * Builds the student study report fragment with class, subject and student ids and a parcelled
 * statistics model, adds it to a bare activity, and checks what it draws. The title is built from
 * the category counts, the line chart plots one point per task level, and with no tasks the empty
 * view replaces the chart. workbook always fills categories A, B and C with counts 2, 1 and 0, and
 * adds one score entry per level given.
 */
package com.orange.note.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.orange.note.AppTest;
import com.orange.note.home.http.model.StudentWorkStatisticQueryModel;
import com.orange.note.home.ui.fragment.StudentStudentWorkStudyReportFragment;
import com.orange.note.home.widget.StudyReportLineChart;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;

/**
 * A student's personal-work study report: levels per task as a line chart. The fragment's route
 * (/home/student_student_work_study_report_fragment): the fragment is made as ARouter makes it
 * for that route.
 */
public class StudentWorkStudyReportChartTest extends AppTest {

    private FragmentActivity open(StudentWorkStatisticQueryModel workbook) {
        Bundle args = new Bundle();
        args.putString("classId", "3");
        args.putString("subjectId", "2");
        args.putString("studentId", "7");
        // The model travels as a Parcelable in the arguments, the same way the fragment receives
        // it when created for its route.
        args.putParcelable("studentWork", workbook);
        StudentStudentWorkStudyReportFragment fragment = new StudentStudentWorkStudyReportFragment();
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist as soon as the
        // transaction returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        // idleFor moves the paused main looper's clock 200 ms ahead, running posts that are
        // delayed and that a plain drain would leave waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    private static StudentWorkStatisticQueryModel workbook(String... levels) {
        StudentWorkStatisticQueryModel workbook = new StudentWorkStatisticQueryModel();
        workbook.categoryStatisticsList = new ArrayList<>();
        String[] labels = {"A", "B", "C"};
        // These fixed counts make the title read A：2份, B：1份 and C：0份 in the first test.
        int[] counts = {2, 1, 0};
        for (int i = 0; i < labels.length; i++) {
            StudentWorkStatisticQueryModel.CategoryStatisticsListBean bean = new StudentWorkStatisticQueryModel.CategoryStatisticsListBean();
            bean.label = labels[i];
            bean.count = counts[i];
            workbook.categoryStatisticsList.add(bean);
        }
        workbook.scoreStatisticsList = new ArrayList<>();
        for (int i = 0; i < levels.length; i++) {
            StudentWorkStatisticQueryModel.ScoreStatisticsListBean bean = new StudentWorkStatisticQueryModel.ScoreStatisticsListBean();
            // Task names run 第1次作业, 第2次作业 and so on, one per level given.
            bean.name = "第" + (i + 1) + "次作业";
            bean.level = levels[i];
            workbook.scoreStatisticsList.add(bean);
        }
        return workbook;
    }

    @Test
    public void taskLevelsAreCharted() throws Exception {
        // Levels A, B and A become points at 3, 2 and 3; only the first two points are checked.
        FragmentActivity a = open(workbook("A", "B", "A"));
        assertEquals(" A：2份  B：1份  C：0份 ", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        StudyReportLineChart chart = a.findViewById(R.id.line_chart);
        assertEquals(View.VISIBLE, chart.getVisibility());
        // The best level sits highest: A is 3, B is 2, C is 1.
        assertEquals(3f, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);
        assertEquals(2f, chart.getData().getDataSetByIndex(0).getEntryForIndex(1).getY(), 0f);
        // The left axis formatter maps a value back to its level, so 2 reads as B.
        assertEquals("B", chart.getAxisLeft().getValueFormatter().getFormattedValue(2f));
        capture(a, "student-workbook-study-report");
    }

    @Test
    public void noTasksShowsTheEmptyView() {
        // The categories are still filled here; only the score list is empty, and that alone
        // switches the fragment to its empty view.
        FragmentActivity a = open(workbook());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_empty_view).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.line_chart).getVisibility());
    }
}
