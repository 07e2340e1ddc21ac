/*
 * Builds a student's study report for student 7 in class 301, subject 2, with empty courseware
 * lists, and checks it once the replies have settled. It covers the title, the parameters of the
 * courseware statistics query and that the knowledge question query was sent. It also checks the
 * three exam tabs, the line chart and the knowledge pager's page titles.
 */
package com.orange.note.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.orange.note.home.R;
import com.orange.note.home.http.model.ClassModel;
import com.orange.note.home.http.model.SubjectModel;
import com.orange.note.home.ui.activity.StudentStudyReportActivity;
import com.orange.note.home.widget.StudyReportLineChart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * A student's study report (/home/student_study_report, from the exam and improvement rankings
 * with the student, class and subject): its exam, workbook and personal-work tabs with their
 * charts, and the knowledge pages. The tabs and the knowledge pages are reached through their routes.
 */
public class StudentStudyReportTest extends ReportTestBase {

    @Test
    public void showsTheExamChartAndTheKnowledgePages() throws Exception {
        ClassModel classModel = new ClassModel();
        classModel.classId = 301;
        classModel.className = "七年级1班";
        SubjectModel subject = new SubjectModel();
        subject.id = 2;
        subject.name = "数学";
        // The four empty lists go in through the Serializable putExtra overload, and the subject
        // model is cast to Serializable to pick the same overload.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentStudyReportActivity.class)
            .putExtra("studentId", 7).putExtra("studentName", "张小明")
            .putExtra("classModel", classModel).putExtra("subjectModel", (java.io.Serializable) subject)
            .putExtra("coursewareIdList", new ArrayList<String>()).putExtra("coursewareNameList", new ArrayList<String>())
            .putExtra("coursewareHomeworkIdList", new ArrayList<String>()).putExtra("coursewareHomeworkNameList", new ArrayList<String>());
        StudentStudyReportActivity a = Robolectric.buildActivity(StudentStudyReportActivity.class, intent).setup().get();
        settle();
        // The title is the studentName extra, shown in the common title bar.
        assertEquals("张小明", ((TextView) a.findViewById(com.orange.note.common.R.id.bar_title)).getText().toString());
        assertEquals("301", sent("/teacher-app/api/statistics/student/coursewares/statistic/query").params().get("classId"));
        assertEquals("2", sent("/teacher-app/api/statistics/student/coursewares/statistic/query").params().get("subjectId"));
        assertNotNull(sent("/teacher-app/api/statistics/student/knowledge/question/analyse/query"));

        ViewPager tabs = a.findViewById(R.id.vp_kaoShi);
        // There are three tabs (exam, workbook, personal work), with the workbook tab at index 1.
        assertEquals(3, tabs.getAdapter().getCount());
        assertEquals("作业本", tabs.getAdapter().getPageTitle(1));
        StudyReportLineChart chart = a.findViewById(R.id.line_chart);
        // After the replies settle, the chart's data must hold exactly two entries.
        assertEquals(2, chart.getData().getEntryCount());
        ViewPager knowledge = a.findViewById(R.id.vp_knowledge);
        // The knowledge pager's second page is the question type page.
        assertEquals("题型", knowledge.getAdapter().getPageTitle(1));
        capture(a, "student-study-report");
    }
}
