/*
 * Opens the homework correction screen directly with a student name and a record id, then settles
 * its load. The test checks the detail request carried the id and the pages and name are shown.
 * Submitting without a score is refused and nothing is sent. With a score the correct request
 * carries it and the id, and the screen closes.
 */
package com.orange.note.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.orange.note.home.R;
import com.orange.note.home.ui.activity.CorrectHomeworkActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Correcting a student's homework (/home/correct_homework, opened by the server-driven
 * "correct.homework" action with studentName and taskRecordId): its pages, and the score sent back.
 */
public class CorrectHomeworkTest extends ReportTestBase {
    /**
     * One path serves two checks: sent returns null for it before a valid submit and the recorded
     * request after.
     */
    private static final String CORRECT = "/teacher-app/api/studentwork/homework/correct";

    @Test
    public void showsThePagesAndSendsTheScore() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CorrectHomeworkActivity.class)
            .putExtra("studentName", "张小明").putExtra("taskRecordId", 81);
        CorrectHomeworkActivity a = Robolectric.buildActivity(CorrectHomeworkActivity.class, intent).setup().get();
        settle();
        assertEquals("81", sent("/teacher-app/api/studentwork/homework/detail").params().get("taskRecordId"));
        View root = a.getWindow().getDecorView();
        assertNotNull(findText(root, "第1页"));
        assertNotNull(findText(root, "张小明"));
        capture(a, "correct-homework");

        click(a.findViewById(R.id.tv_submit));
        // An empty score stops at the toast, and the following check confirms no correct request
        // was recorded.
        assertEquals("请输入分数", lastToast());
        assertNull(sent(CORRECT));

        ((EditText) a.findViewById(R.id.et_score)).setText("90");
        click(a.findViewById(R.id.tv_submit));
        settle();
        assertEquals("90", sent(CORRECT).params().get("scoreValue"));
        assertEquals("81", sent(CORRECT).params().get("taskRecordId"));
        // The screen closes only after the settle, once the score request has gone out.
        assertTrue(a.isFinishing());
    }
}
