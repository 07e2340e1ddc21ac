/*
 * Drives one student's homework result page under Robolectric against the recording stub backend.
 * Each test builds the activity with class, task and student ids, settles, and then checks the
 * request parameters and the values shown. The first test reads the backend's stock reply for the
 * statistics path. The second replaces that reply beforehand with one whose band and task lists
 * are empty, so the page must render with zero bands.
 */
package com.orange.note.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.home.R;
import com.orange.note.home.ui.activity.StudentWorkStudentStatisticsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * One student's homework result (/home/student_work_student_statistics, from the class homework
 * statistics and the pen upload queue with classId, taskId and studentId): score, time and revise
 * badges, the score bands and the student's tasks.
 */
public class HomeworkResultTest extends ReportTestBase {

    @Test
    public void showsTheStudentsResultAndTasks() throws Exception {
        // The ids go in as int extras, but the request carries them as strings, so the asserts
        // below compare against "71" and "7".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentWorkStudentStatisticsActivity.class)
            .putExtra("classId", 301).putExtra("taskId", 71).putExtra("studentId", 7);
        StudentWorkStudentStatisticsActivity a = Robolectric.buildActivity(StudentWorkStudentStatisticsActivity.class, intent).setup().get();
        // settle must come before any assertion, because the request and its reply are
        // asynchronous and the views fill only once the reply is posted to the main looper.
        settle();
        assertEquals("71", sent("/teacher-app/api/studentwork/statistics/student").params().get("taskId"));
        assertEquals("7", sent("/teacher-app/api/studentwork/statistics/student").params().get("studentId"));
        View root = a.getWindow().getDecorView();
        assertEquals("A", ((TextView) a.findViewById(R.id.tv_value)).getText().toString());
        assertEquals("25分钟", ((TextView) a.findViewById(R.id.tv_value_time_cost)).getText().toString());
        // The student name from the reply becomes the title bar's title, not its menu text as on
        // the correction pages.
        assertEquals("张小明", a.getTitleBar().getTitleTV().getText().toString());
        // This text is searched for over the whole decor view rather than by id, so the check only
        // proves that some visible view shows it.
        assertNotNull(findText(root, "2份"));
        assertNotNull(findText(root, "第二课时作业"));
        capture(a, "homework-result");
    }

    @Test
    public void aResultWithNoScoreBandsIsShown() throws Exception {
        // The reply is replaced before the activity is built, so the very first request already
        // receives it.
        backend.put("/teacher-app/api/studentwork/statistics/student", "{\"studentName\": \"张小明\","
            + " \"scoreResult\": {\"value\": \"A\", \"label\": \"成绩\", \"color\": \"#44D499\", \"taskName\": \"第三课时作业\"},"
            + " \"scoreCategoryList\": [], \"studentTaskList\": []}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentWorkStudentStatisticsActivity.class)
            .putExtra("classId", 301).putExtra("taskId", 71).putExtra("studentId", 7);
        StudentWorkStudentStatisticsActivity a = Robolectric.buildActivity(StudentWorkStudentStatisticsActivity.class, intent).setup().get();
        settle();
        assertEquals("A", ((TextView) a.findViewById(R.id.tv_value)).getText().toString());
        // An empty scoreCategoryList gives an adapter with zero items rather than a failure, while
        // the score value above still shows.
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.recyclerView_score_category)).getAdapter().getItemCount());
    }
}
