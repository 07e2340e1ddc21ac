/*
 * Feeds the student workbook report fragment a hand-built workbook with two levels, A and B,
 * holding one work each, and two chapters at levels B then A. The arguments carry class and
 * subject ids but no studentId. Once the fragment is committed and settled, the level summary text
 * and the chapter line chart are checked.
 */
package com.orange.note.report;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.orange.note.home.R;
import com.orange.note.home.http.model.WorkBookStatisticQueryModel;
import com.orange.note.home.ui.fragment.StudentWorkbookStudyReportFragment;
import com.orange.note.home.widget.StudyReportLineChart;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/**
 * The class workbook study report (/home/workbook_study_report_fragment: workbook, classId and
 * subjectId, no studentId) is served by the student one: its levels and the chapters' chart.
 */
public class WorkbookStudyReportTest extends ReportTestBase {

    @Test
    public void drawsTheWorkbookLevelsWithoutAStudent() throws Exception {
        WorkBookStatisticQueryModel workbook = new WorkBookStatisticQueryModel();
        // Each level adds its label and count to the summary, giving " A：1份  B：1份 ", with the
        // exact spacing checked below.
        workbook.categoryStatisticsList = new ArrayList<>();
        for (String label : new String[] {"A", "B"}) {
            WorkBookStatisticQueryModel.CategoryStatisticsListBean level = new WorkBookStatisticQueryModel.CategoryStatisticsListBean();
            level.label = label;
            level.count = 1;
            workbook.categoryStatisticsList.add(level);
        }
        workbook.scoreStatisticsList = new ArrayList<>();
        // The chapters go in as B then A, so chart entry 0 is the level B chapter and entry 1 the
        // level A one.
        for (String level : new String[] {"B", "A"}) {
            WorkBookStatisticQueryModel.ScoreStatisticsListBean chapter = new WorkBookStatisticQueryModel.ScoreStatisticsListBean();
            chapter.name = "第" + level + "章";
            chapter.level = level;
            workbook.scoreStatisticsList.add(chapter);
        }
        Bundle args = new Bundle();
        args.putParcelable("workbook", workbook);
        args.putString("classId", "301");
        args.putString("subjectId", "2");
        StudentWorkbookStudyReportFragment fragment = new StudentWorkbookStudyReportFragment();
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so requireView works after settle.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();
        assertEquals(" A：1份  B：1份 ", ((TextView) fragment.requireView().findViewById(R.id.tv_title)).getText().toString());
        StudyReportLineChart chart = fragment.requireView().findViewById(R.id.line_chart);
        assertEquals(2, chart.getData().getEntryCount());
        // The second entry, the level A chapter, is plotted at y 2.
        assertEquals(2f, chart.getData().getDataSets().get(0).getEntryForIndex(1).getY(), 0f);
    }
}
