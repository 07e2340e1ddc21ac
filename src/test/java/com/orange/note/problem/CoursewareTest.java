/*
 * Opens CoursewareActivity for courseware cw9 after storing a school level in AppConfig, which the
 * screen checks against the courseware when submitting. The test taps rows, submits, and reads
 * requests and toasts through CorrectionsTest's helpers.
 */
package com.orange.note.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.AppTest;
import com.orange.note.common.AppConfig;
import com.orange.note.problem.ui.activity.CoursewareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Picking questions from a scanned courseware (/problem/course_ware) into the wrong-problem book.
 */
public class CoursewareTest extends AppTest {

    /**
     * Measure and layout make the RecyclerView create its rows under Robolectric so they can be
     * clicked.
     */
    private static RecyclerView rows(CoursewareActivity screen) {
        RecyclerView list = screen.findViewById(R.id.rv_courseware);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private CoursewareActivity open(String schoolLevel) throws InterruptedException {
        // Stored before the screen is built so the screen sees this level.
        AppConfig.putString(AppConfig.SCHOOL_LEVEL, schoolLevel);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoursewareActivity.class).putExtra("COURSEWARE_ID", "cw9");
        CoursewareActivity screen = Robolectric.buildActivity(CoursewareActivity.class, intent).setup().get();
        // The adapter is set only after the scan result loads, hence the null check before
        // counting rows.
        waitUntil(() -> rows(screen).getAdapter() != null && rows(screen).getChildCount() == 2);
        return screen;
    }

    @Test
    public void pickedQuestionsAreAdded() throws Exception {
        CoursewareActivity screen = open("junior");
        assertEquals("cw9", CorrectionsTest.sent("com.orange.note.scancourseware").params().get("id"));
        // Picks the second question.
        click(rows(screen).getChildAt(1));
        capture(screen, "problem-courseware");
        click(screen.findViewById(R.id.iv_submit));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Submitting asks for confirmation first; the positive button sends the picked ids.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> screen.findViewById(R.id.fl_success).getVisibility() == View.VISIBLE);
        // One pick sends one id; "302" is the id of the second row's question in the stub data.
        assertEquals("302", CorrectionsTest.sent("com.orange.note.submitproblemids").params().get("ids"));
    }

    @Test
    public void noPickOrAnotherSchoolLevelIsRefused() throws Exception {
        // "senior" does not match the courseware's level, so a pick is still refused.
        CoursewareActivity screen = open("senior");
        click(screen.findViewById(R.id.iv_submit));
        // The empty pick is refused before the level is checked.
        assertEquals("请选择题目", CorrectionsTest.toast());
        click(rows(screen).getChildAt(0));
        click(screen.findViewById(R.id.iv_submit));
        // With a pick made, the level mismatch is what refuses the submit.
        assertEquals("课件学段与当前学段不一致", CorrectionsTest.toast());
        assertNull(CorrectionsTest.sent("com.orange.note.submitproblemids"));
        assertTrue(!screen.isFinishing());
    }
}
