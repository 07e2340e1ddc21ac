/*
 * Builds the homework tab fragment with classId, taskId and one Parcelable homework record, and
 * hosts it in a plain FragmentActivity. It checks that the student number and score are shown.
 * Clicking the student's row must route to the student statistics screen with the student, task
 * and class ids.
 */
package com.orange.note.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.orange.note.home.http.model.ExamClassAcademicModel;
import com.orange.note.home.ui.fragment.HomeworkDetailFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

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
        // scoreValue 92 should appear in the row as the text "92".
        vo.setScoreValue(92);
        ArrayList<ExamClassAcademicModel.HomeworkStatisticDetailVO> list = new ArrayList<>();
        list.add(vo);
        Bundle args = new Bundle();
        args.putInt("classId", 301);
        args.putInt("taskId", 71);
        // This tab takes a Parcelable list, unlike the Serializable lists of the other report
        // fragments.
        args.putParcelableArrayList("homeworkStatisticDetailVOList", list);
        HomeworkDetailFragment fragment = new HomeworkDetailFragment();
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();
        View root = activity.getWindow().getDecorView();
        assertNotNull(findText(root, "0307"));
        assertNotNull(findText(root, "92"));
        // The whole row is clicked, found by the student's name; there is no separate button.
        click(rowOf(findText(root, "张小明")));
        // the student's result opens
        Intent started = routedTo(com.orange.note.home.ui.activity.StudentWorkStudentStatisticsActivity.class);
        // getIntExtra falls back to 0 here, so a missing id fails the check rather than passing.
        assertEquals(7, started.getIntExtra("studentId", 0));
        assertEquals(71, started.getIntExtra("taskId", 0));
        assertEquals(301, started.getIntExtra("classId", 0));
    }
}
