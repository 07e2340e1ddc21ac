/*
 * Opens the exam paper correction page for class 301, courseware 41 and student "7" through one
 * helper, then acts as a teacher would: reading the score header, finishing the correction,
 * marking a question right and changing its score through the input dialog. Score changes are
 * checked both ways. A value above the question's full marks shows a range toast and sends
 * nothing, and a value within the range is sent as typed.
 */
package com.orange.note.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.orange.note.home.R;
import com.orange.note.home.ui.activity.SchoolCorrectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * An exam paper's correction detail (/home/school_correct, started from the pen upload queue with
 * classId, coursewareId and studentId): its score and deduction rows, marking a question, changing
 * a score (a score above the question's full marks refused) and finishing the correction.
 */
public class SchoolCorrectTest extends ReportTestBase {
    /**
     * Path of the detail request; the first test reads its classId from the recorded request.
     */
    private static final String DETAIL = "/teacher-app/api/academic/correct/student/V2";

    /**
     * Builds, sets up and settles the page so each test starts with the detail reply already
     * shown; studentId is a String extra here, while the other ids are ints.
     */
    private SchoolCorrectActivity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchoolCorrectActivity.class)
            .putExtra("classId", 301).putExtra("coursewareId", 41).putExtra("studentId", "7");
        SchoolCorrectActivity a = Robolectric.buildActivity(SchoolCorrectActivity.class, intent).setup().get();
        settle();
        return a;
    }

    @Test
    public void showsTheScoreAndFinishesTheCorrection() throws Exception {
        SchoolCorrectActivity a = open();
        assertEquals("301", sent(DETAIL).params().get("classId"));
        assertEquals("85", ((TextView) a.findViewById(R.id.tv_score_count)).getText().toString());
        assertEquals("第三单元测试卷", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        // On this page the student name sits in the title bar's menu text, not its title.
        assertEquals("张小明", a.getTitleBar().getMenuTV().getText().toString());
        capture(a, "school-correct");
        // Finishing sends the correction level change, carrying the courseware and student ids
        // from the intent.
        click(a.findViewById(R.id.tv_finish));
        settle();
        assertEquals("41", sent("/teacher-app/api/teach/courseware/change/correct/level").params().get("coursewareId"));
        assertEquals("7", sent("/teacher-app/api/teach/courseware/change/correct/level").params().get("studentId"));
    }

    @Test
    public void marksAQuestionAndRefusesAScoreAboveFullMarks() throws Exception {
        SchoolCorrectActivity a = open();
        // rowOf climbs from the section title to its list row; tapping the row opens the group, so
        // its question buttons become visible to findText, which returns only shown views.
        click(rowOf(findText(a.getWindow().getDecorView(), "一、选择题")));
        settle();
        click(findText(a.getWindow().getDecorView(), "对"));
        settle();
        // Marking right is sent as state "2" to the correction state endpoint.
        assertEquals("2", sent("/teacher-app/api/teach/courseware/change/correct/state/V2").params().get("state"));

        click(findText(a.getWindow().getDecorView(), "改分"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.et_input);
        // 6 is above the question's full marks, which the toast below gives as 5.
        input.setText("6");
        dialog.findViewById(com.orange.note.common.R.id.tv_confirm).performClick();
        settle();
        assertEquals("此题分值范围为0-5分", lastToast());
        // sent returns null when no request to the path was recorded, so this proves the refused
        // score never left the page.
        assertNull(sent("/teacher-app/api/teach/courseware/change/correct/score"));

        click(findText(a.getWindow().getDecorView(), "改分"));
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("4.5");
        dialog.findViewById(com.orange.note.common.R.id.tv_confirm).performClick();
        settle();
        assertNotNull(sent("/teacher-app/api/teach/courseware/change/correct/score"));
        assertEquals("4.5", sent("/teacher-app/api/teach/courseware/change/correct/score").params().get("score"));
    }
}
