/*
 * Shows the study report dialog fragment in a bare FragmentActivity with class 301 and subject 2,
 * then presses confirm twice. With no student picked it only toasts and sends no save request.
 * After a student row is tapped and both dates are typed, the save request's JSON body must carry
 * the picked student, the subject list and the start date, and a success toast must follow.
 */
package com.orange.note.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.orange.note.home.R;
import com.orange.note.home.http.model.ClassModel;
import com.orange.note.home.http.model.SubjectModel;
import com.orange.note.home.ui.fragment.StudyReportDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Creating a study report (/home/study_report_dialog_fragment, with classModel and subjectModel):
 * the class's students are listed; without a student nothing is sent; the picked students, subject
 * and dates are sent.
 */
public class StudyReportDialogTest extends ReportTestBase {

    @Test
    public void sendsThePickedStudentsAndDates() throws Exception {
        ClassModel classModel = new ClassModel();
        classModel.classId = 301;
        classModel.className = "八(1)班";
        SubjectModel subjectModel = new SubjectModel();
        subjectModel.id = 2;
        subjectModel.name = "数学";
        Bundle args = new Bundle();
        // Both models go in as Parcelables in the fragment arguments.
        args.putParcelable("classModel", classModel);
        args.putParcelable("subjectModel", subjectModel);
        StudyReportDialogFragment dialog = new StudyReportDialogFragment();
        dialog.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // showNow attaches the dialog synchronously, so requireView has a view to return after
        // settle.
        dialog.showNow(activity.getSupportFragmentManager(), "study_report");
        settle();
        assertEquals("301", sent("/teacher-app/api/academic/screen/student").params().get("classId"));
        View root = dialog.requireView();
        // The header joins the class name and the subject name with one space.
        assertNotNull(findText(root, "八(1)班 数学"));
        click(root.findViewById(R.id.tv_confirm));
        settle();
        assertEquals("请选择学生", lastToast());
        // A null here means no save request was recorded at all.
        assertNull(sent("/teacher-app/api/problem/report/save/setting/v2"));

        // Tapping the row picks the student; the id sent later, 501, is not set by the test and
        // comes from the student list reply.
        click(rowOf(findText(root, "张小明")));
        ((EditText) root.findViewById(R.id.et_start_time)).setText("2026-09-01");
        ((EditText) root.findViewById(R.id.et_end_time)).setText("2026-12-01");
        click(root.findViewById(R.id.tv_confirm));
        settle();
        String body = sent("/teacher-app/api/problem/report/save/setting/v2").body();
        // Both studentId and classId are sent as JSON strings, with one entry per picked student.
        assertTrue(body, body.contains("\"studentList\":[{\"studentId\":\"501\",\"classId\":\"301\"}]"));
        assertTrue(body, body.contains("\"subjectIdList\":[\"2\"]") && body.contains("\"startTime\":\"2026-09-01\""));
        assertEquals("学习报告已生成", lastToast());
    }
}
