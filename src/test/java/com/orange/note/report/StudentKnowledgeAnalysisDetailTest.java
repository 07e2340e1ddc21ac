/*
 * Builds the knowledge analysis page for student 7 in class 301, subject 2, with one exam
 * courseware and one homework courseware chosen. It then checks the JSON body of the list query
 * and the row shown for one knowledge point. The inputs go in as a Parcelable class model, a
 * Parcelable subject model and four parallel string lists.
 */
package com.orange.note.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcelable;
import android.widget.TextView;

import com.orange.note.home.http.model.ClassModel;
import com.orange.note.home.http.model.SubjectModel;
import com.orange.note.home.ui.activity.StudentKnowledgeAnalysisDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A student's knowledge analysis (/home/student_knowledge_analysis_detail, from the knowledge page
 * of the study report with the student, class, subject and chosen coursewares): the knowledge
 * points with score rate and wrong count, the first chosen courseware as the filter menu.
 */
public class StudentKnowledgeAnalysisDetailTest extends ReportTestBase {

    @Test
    public void listsTheStudentsKnowledgePoints() throws Exception {
        ClassModel classModel = new ClassModel();
        classModel.classId = 301;
        SubjectModel subject = new SubjectModel();
        subject.id = 2;
        // The subject model is cast to Parcelable to pick that putExtra overload; the study report
        // test passes the same model as Serializable, so it works both ways.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentKnowledgeAnalysisDetailActivity.class)
            .putExtra("classModel", classModel).putExtra("studentId", 7)
            .putExtra("subjectModel", (Parcelable) subject)
            .putStringArrayListExtra("coursewareIdList", new ArrayList<>(Arrays.asList("c1")))
            .putStringArrayListExtra("coursewareNameList", new ArrayList<>(Arrays.asList("第一章有理数单元测试")))
            .putStringArrayListExtra("coursewareHomeworkIdList", new ArrayList<>(Arrays.asList("h1")))
            .putStringArrayListExtra("coursewareHomeworkNameList", new ArrayList<>(Arrays.asList("作业一")));
        StudentKnowledgeAnalysisDetailActivity a =
            Robolectric.buildActivity(StudentKnowledgeAnalysisDetailActivity.class, intent).setup().get();
        settle();
        String body = sent("/teacher-app/api/statistics/student/knowledge/list/analyse/query").body();
        // The ids must appear as JSON strings, with the exam and homework courseware ids merged
        // into one array, "c1" before "h1"; the body is the assertion message, so a failure prints
        // it.
        assertTrue(body, body.contains("\"studentId\":\"7\"") && body.contains("\"classId\":\"301\"")
            && body.contains("[\"c1\",\"h1\"]"));
        // The filter menu shows the first chosen courseware name shortened with an ellipsis, and
        // this check pins that cut.
        assertEquals("第一章有理数单元...",
            a.getTitleBar().getMenuTV().getText().toString());
        // The point is found by text, then rowOf scopes the next checks to its own row, so "65%"
        // and the wrong count "3" must sit beside it rather than anywhere on the page.
        TextView point = findText(a.getWindow().getDecorView(), "有理数的加法");
        assertNotNull(point);
        assertNotNull(findText(rowOf(point), "65%"));
        assertNotNull(findText(rowOf(point), "3"));
        capture(a, "student-knowledge-analysis-detail");
    }
}
