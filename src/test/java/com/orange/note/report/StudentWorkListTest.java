package com.orange.note.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.orange.note.home.ui.fragment.StudentWorkListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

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
        // the class statistics screen is the class statistics part's: either it is started, or (until
        // the home route group is in) ARouter reports the path it was asked for
        String toast = ShadowToast.getTextOfLatestToast();
        android.content.Intent started = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(started != null || (toast != null && toast.contains("/home/class_statistics")));
    }
}
