/*
 * Checks the student study report fragment by hosting it in a bare FragmentActivity, with the
 * route's arguments and a statistics model built in code. workbook fills three fixed category
 * counts and one chapter per given level, so the summary line and the chart data follow from its
 * arguments. open commits the fragment at once and then advances the main looper by 200 ms before
 * the views are read.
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
import com.orange.note.home.http.model.WorkBookStatisticQueryModel;
import com.orange.note.home.ui.fragment.StudentWorkbookStudyReportFragment;
import com.orange.note.home.widget.StudyReportLineChart;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;

/**
 * A student's workbook study report: levels per chapter as a line chart. The fragment's route
 * (/home/student_workbook_study_report_fragment): the fragment is made as ARouter makes it for
 * that route.
 */
public class WorkbookStudyReportChartTest extends AppTest {

    private FragmentActivity open(WorkBookStatisticQueryModel workbook) {
        Bundle args = new Bundle();
        args.putString("classId", "3");
        args.putString("subjectId", "2");
        args.putString("studentId", "7");
        args.putParcelable("workbook", workbook);
        StudentWorkbookStudyReportFragment fragment = new StudentWorkbookStudyReportFragment();
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist when it returns.
        // android.R.id.content is the activity's own root, since this FragmentActivity has no
        // layout.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    private static WorkBookStatisticQueryModel workbook(String... levels) {
        WorkBookStatisticQueryModel workbook = new WorkBookStatisticQueryModel();
        workbook.categoryStatisticsList = new ArrayList<>();
        String[] labels = {"A", "B", "C"};
        // These counts give the summary text the chart test expects: two A, one B and no C.
        int[] counts = {2, 1, 0};
        for (int i = 0; i < labels.length; i++) {
            WorkBookStatisticQueryModel.CategoryStatisticsListBean bean = new WorkBookStatisticQueryModel.CategoryStatisticsListBean();
            bean.label = labels[i];
            bean.count = counts[i];
            workbook.categoryStatisticsList.add(bean);
        }
        workbook.scoreStatisticsList = new ArrayList<>();
        // Chapters are named 第1章, 第2章 and so on, in the order of the levels given. With no levels
        // the list is empty, which is the case the empty-view test uses.
        for (int i = 0; i < levels.length; i++) {
            WorkBookStatisticQueryModel.ScoreStatisticsListBean bean = new WorkBookStatisticQueryModel.ScoreStatisticsListBean();
            bean.name = "第" + (i + 1) + "章";
            bean.level = levels[i];
            workbook.scoreStatisticsList.add(bean);
        }
        return workbook;
    }

    @Test
    public void chapterLevelsAreCharted() throws Exception {
        FragmentActivity a = open(workbook("A", "B", "A"));
        assertEquals(" A：2份  B：1份  C：0份 ", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        StudyReportLineChart chart = a.findViewById(R.id.line_chart);
        assertEquals(View.VISIBLE, chart.getVisibility());
        // The best level sits highest: A is 3, B is 2, C is 1.
        assertEquals(3f, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);
        assertEquals(2f, chart.getData().getDataSetByIndex(0).getEntryForIndex(1).getY(), 0f);
        // The axis formatter maps values back to levels, so 2 is shown as B.
        assertEquals("B", chart.getAxisLeft().getValueFormatter().getFormattedValue(2f));
        capture(a, "student-workbook-study-report");
    }

    @Test
    public void noChaptersShowsTheEmptyView() {
        FragmentActivity a = open(workbook());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_empty_view).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.line_chart).getVisibility());
    }
}
