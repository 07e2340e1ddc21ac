package com.orange.note.report;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.orange.note.home.http.model.ExamClassAcademicModel;
import com.orange.note.home.ui.fragment.HomeworkDetailFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The homework tab of the class statistics (/home/homework_analysis, with classId, taskId and the
 * students' homework records): each student with the score; a student opens the student's result.
 */
public class HomeworkDetailTest extends ReportTestBase {

    @Test
    public void listsTheStudentsAndOpensOne() throws Exception {
        ExamClassAcademicModel.HomeworkStatisticDetailVO vo = new ExamClassAcademicModel.HomeworkStatisticDetailVO();
        vo.setStudentId(7);
        vo.setStudentName("张小明");
        vo.setStudentNo("0307");
        vo.setScoreValue(92);
        ArrayList<ExamClassAcademicModel.HomeworkStatisticDetailVO> list = new ArrayList<>();
        list.add(vo);
        Bundle args = new Bundle();
        args.putInt("classId", 301);
        args.putInt("taskId", 71);
        args.putParcelableArrayList("homeworkStatisticDetailVOList", list);
        HomeworkDetailFragment fragment = new HomeworkDetailFragment();
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();
        View root = activity.getWindow().getDecorView();
        assertNotNull(findText(root, "0307"));
        assertNotNull(findText(root, "92"));
        click(rowOf(findText(root, "张小明")));
        // the student's result is started, or (until the home route group is in) ARouter names its path
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(started != null ? started.getIntExtra("studentId", 0) == 7 && started.getIntExtra("taskId", 0) == 71
                : toast != null && toast.contains("/home/student_work_student_statistics"));
    }
}
