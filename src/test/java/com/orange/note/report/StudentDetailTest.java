/*
 * Opens the student correction detail for class 301, courseware 88 and student "7" and checks the
 * request and header. It then opens the first deduction group and marks one row with its state
 * button. The state request must name that row by its question and score unit numbers.
 */
package com.orange.note.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import com.orange.note.home.ui.activity.StudentDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A student's correction detail (/home/student_detail, with class, courseware and student): the
 * scores and the deduction groups; a group opens on tap, and a row's state button marks it.
 */
public class StudentDetailTest extends ReportTestBase {

    @Test
    public void showsTheScoresAndMarksARow() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentDetailActivity.class)
            .putExtra("classId", 301).putExtra("coursewareId", 88).putExtra("studentId", "7");
        StudentDetailActivity a = Robolectric.buildActivity(StudentDetailActivity.class, intent).setup().get();
        settle();
        // The detail comes from the V4 student endpoint, which receives the studentId from the
        // intent.
        assertEquals("7", sent("/teacher-app/api/academic/student/V4").params().get("studentId"));
        assertEquals("张小明", a.getTitleBar().getMenuTV().getText().toString());
        assertNotNull(findText(a.getWindow().getDecorView(), "第一章单元测试"));
        assertNotNull(findText(a.getWindow().getDecorView(), "86"));

        click(rowOf(findText(a.getWindow().getDecorView(), "一、选择题")));
        settle();
        // The mark button becomes visible only after the row tap opens the group, so it is looked
        // up after settle.
        TextView mark = findText(a.getWindow().getDecorView(), "判对");
        assertNotNull(mark);
        click(mark);
        settle();
        {
            java.util.Map<String, String> p = sent("/teacher-app/api/teach/courseware/change/correct/state/V2").params();
            assertEquals("1", p.get("state"));
            assertEquals("3", p.get("questionNo"));
            assertEquals("1", p.get("scoreUnitNo"));
        }
        capture(a, "student-detail");
    }
}
