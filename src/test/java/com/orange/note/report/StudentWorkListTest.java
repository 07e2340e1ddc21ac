package com.orange.note.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.orange.note.home.ui.fragment.StudentWorkListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A class's student works (/home/student_work_list, with classId and subjectId): its tasks with
 * their correction progress; a task opens the class statistics route. The fragment is made with the
 * arguments of its route, as ARouter makes it.
 */
public class StudentWorkListTest extends ReportTestBase {

    @Test
    public void listsTheTasksAndOpensOne() throws Exception {
        Bundle args = new Bundle();
        args.putInt("classId", 301);
        args.putString("subjectId", "2");
        StudentWorkListFragment fragment = new StudentWorkListFragment();
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();
        assertEquals("301", sent("/teacher-app/api/studentwork/query").params().get("classId"));
        assertEquals("2", sent("/teacher-app/api/studentwork/query").params().get("subjectId"));
        View root = activity.getWindow().getDecorView();
        assertNotNull(findText(root, "28/30"));
        click(rowOf(findText(root, "第三课时作业")));
        // the task's class statistics open
        android.content.Intent started = routedTo(com.orange.note.home.ui.activity.ClassStatisticsActivity.class);
        assertEquals(301, started.getIntExtra("classId", 0));
        assertEquals(71, started.getIntExtra("taskId", 0));
    }
}
