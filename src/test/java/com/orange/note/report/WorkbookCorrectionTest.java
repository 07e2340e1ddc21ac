/*
 * Opens one student's workbook chapter correction for class 301, chapter "51" and student 7, and
 * checks the header. It then opens the first item group, marks an item right and changes a score
 * through the input dialog. A score of 6 is refused with a range toast and no request, while a
 * score of 4 is sent with its question number.
 */
package com.orange.note.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.orange.note.home.R;
import com.orange.note.home.ui.activity.PublicWorkBookStudentStatisticsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A workbook chapter's correction detail for one student (/home/public_work_book_student_statistics,
 * from the chapter report's score tab with classId, chapterId and studentId): marking an item right
 * and entering a score, a score above the item's full marks refused.
 */
public class WorkbookCorrectionTest extends ReportTestBase {
    /**
     * Path of the score change; sent gives the last request to it, or null if none was made.
     */
    private static final String SCORE = "/teacher-app/api/teach/courseware/change/correct/score";

    @Test
    public void marksAnItemAndEntersAScore() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicWorkBookStudentStatisticsActivity.class)
            .putExtra("classId", 301).putExtra("chapterId", "51").putExtra("studentId", 7);
        PublicWorkBookStudentStatisticsActivity a = Robolectric.buildActivity(PublicWorkBookStudentStatisticsActivity.class, intent).setup().get();
        settle();
        assertEquals("51", sent("/teacher-app/api/workbook/statistics/student/V3").params().get("chapterId"));
        View root = a.getWindow().getDecorView();
        assertEquals("第一章 有理数", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        // The header score and the revise label both come from the V3 statistics reply.
        assertEquals("8", ((TextView) a.findViewById(R.id.tv_score_count)).getText().toString());
        assertEquals("未订正", ((TextView) a.findViewById(R.id.tv_revise)).getText().toString());

        click(rowOf(findText(root, "一、计算题")));
        settle();
        capture(a, "workbook-correction");
        click(findText(root, "改为正确"));
        settle();
        // Marking right sends state "2", as on the exam correction page, for question 1.
        assertEquals("2", sent("/teacher-app/api/workbook/courseware/change/correct/state/V2").params().get("state"));
        assertEquals("1", sent("/teacher-app/api/workbook/courseware/change/correct/state/V2").params().get("questionNo"));

        click(findText(root, "修改得分"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("6");
        dialog.findViewById(com.orange.note.common.R.id.tv_confirm).performClick();
        settle();
        // The upper bound appears as "5.0" here, against "0-5" on the exam correction page, so
        // this page formats full marks as a decimal.
        assertEquals("此题分值范围为0-5.0分", lastToast());
        assertNull(sent(SCORE));

        click(findText(root, "修改得分"));
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("4");
        dialog.findViewById(com.orange.note.common.R.id.tv_confirm).performClick();
        settle();
        assertNotNull(sent(SCORE));
        assertEquals("4", sent(SCORE).params().get("score"));
        // findText takes the first visible score button, and the request shows it belongs to
        // question 2, not to the item marked above.
        assertEquals("2", sent(SCORE).params().get("questionNo"));
    }
}
