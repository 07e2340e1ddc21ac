/*
 * Reaches EditCourseActivity the way the app does: ARouter navigates from a plain host activity
 * with request code 3, and the intent that produced is used to build the screen. Row 0 of the
 * course list holds the chosen chips plus an add chip and row 1 all courses; chip() finds a chip
 * by its text. sent() reads the stub backend's recorded requests by service. The last test removes
 * the query stub to check that saving does nothing after a failed load.
 */
package com.orange.note.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.AppTest;
import com.orange.note.problem.ui.activity.EditCourseActivity;
import com.orange.note.stub.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The teacher's course types, opened through /problem/edit_course: listed from the server, chosen,
 * saved, renamed and added (an empty name refused).
 */
public class CourseTypesTest extends AppTest {

    /**
     * This path plus "#" and a service name forms the key of a backend stub entry, which is how
     * one response is removed.
     */
    private static final String COURSE = "/api/getJsonResult.do";

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is asserted again after waitUntil returns, so the test fails at the wait
        // if it still does not hold.
        waitUntil(done);
        assertTrue(done.getAsBoolean());
    }

    private static BackendServer.Recorded sent(String service) {
        for (BackendServer.Recorded r : backend.requests()) {
            if (r.path().equals(COURSE) && service.equals(r.params().get("service"))) {
                return r;
            }
        }
        return null;
    }

    private EditCourseActivity open() throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/problem/edit_course").navigation(host, 3);
        // A request code makes ARouter start the screen for a result, so the intent is taken from
        // the for-result queue.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        EditCourseActivity screen = Robolectric.buildActivity(EditCourseActivity.class, started).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_course);
        // Two rows: chosen courses and all courses.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return screen;
    }

    /** The chip with this text in row (0 chosen, 1 all courses). */
    private static TextView chip(EditCourseActivity screen, int row, String text) {
        // Each call lays the list out again because a click can rebind rows, and a stale child
        // would show old chips.
        RecyclerView list = screen.findViewById(R.id.rv_course);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        ViewGroup chips = list.getChildAt(row).findViewById(R.id.fl_courses);
        for (int i = 0; i < chips.getChildCount(); i++) {
            TextView chip = (TextView) chips.getChildAt(i);
            if (chip.getText().toString().equals(text)) {
                return chip;
            }
        }
        // Failing with the chip text and row makes a missing chip clear in the report.
        throw new AssertionError("no chip " + text + " in row " + row);
    }

    /**
     * Depth-first search of the view tree returning the first EditText found, or null, used to
     * reach the add dialog's input without knowing its id.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void coursesAreListedChosenAndSaved() throws Exception {
        EditCourseActivity screen = open();
        assertTrue(sent("com.orange.note.coursetype.query") != null);
        assertEquals("管理科目", screen.getTitleBar().getTitleTV().getText().toString());
        assertTrue(chip(screen, 0, "数学").isSelected());
        // Only checks that the add chip is in row 0; chip() throws if not.
        chip(screen, 0, "添加科目");
        assertTrue(!chip(screen, 1, "物理").isSelected());
        capture(screen, "problem-edit-course");

        // Tapping a course in the all-courses row adds it to the chosen row, where it shows
        // selected.
        chip(screen, 1, "物理").performClick();
        assertTrue(chip(screen, 0, "物理").isSelected());
        // The title bar's menu is the save action; the saved json lists the chosen course codes in
        // row order, then the screen finishes with RESULT_OK.
        screen.getTitleBar().getMenuLayout().performClick();
        waitFor(screen::isFinishing);
        assertEquals("{\"courseTypes\":[\"math\",\"physics\"]}", sent("com.orange.note.coursetype.saveconfig").params().get("json"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aCourseIsRenamedThroughTheTagEditor() throws Exception {
        EditCourseActivity screen = open();
        // A system course refuses editing with a toast, so no editor starts.
        chip(screen, 1, "数学").performLongClick();
        assertEquals("系统科目不可编辑！", ShadowToast.getTextOfLatestToast());

        chip(screen, 1, "奥数").performLongClick();
        Intent editor = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("奥数", editor.getStringExtra("TAG"));
        assertTrue(editor.getBooleanExtra("isCourse", false));
        // receiveResult feeds the editor's answer back as if it had returned; the rename is then
        // sent with that course's id c1001 and the new name.
        shadowOf(screen).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("TAG", "奥数竞赛"));
        waitFor(() -> sent("com.orange.note.coursetype.update") != null);
        BackendServer.Recorded update = sent("com.orange.note.coursetype.update");
        assertEquals("c1001", update.params().get("courseTypeId"));
        assertEquals("奥数竞赛", update.params().get("courseTypeName"));
    }

    @Test
    public void anEmptyCourseNameIsNotAdded() throws Exception {
        EditCourseActivity screen = open();
        chip(screen, 0, "添加科目").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming with the field still empty.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() runs the pending main-looper work so the refusal toast is shown before it is
        // read.
        idle();
        assertEquals("科目名称不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, sent("com.orange.note.coursetype.add"));

        chip(screen, 0, "添加科目").performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText("生物");
        // With a name typed, the same confirm sends the add request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> sent("com.orange.note.coursetype.add") != null);
        assertEquals("生物", sent("com.orange.note.coursetype.add").params().get("courseTypeName"));
    }

    @Test
    public void savingWhenTheCoursesFailedToLoadSendsNothing() throws Exception {
        // With no stub answer the course query fails; the test waits for the request and then for
        // the error toast so the failure is handled before saving.
        backend.remove(COURSE + "#com.orange.note.coursetype.query");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/problem/edit_course").navigation(host, 3);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        EditCourseActivity screen = Robolectric.buildActivity(EditCourseActivity.class, started).setup().get();
        waitFor(() -> sent("com.orange.note.coursetype.query") != null);
        waitUntil(() -> ShadowToast.getLatestToast() != null);

        screen.getTitleBar().getMenuLayout().performClick();
        // Saving after the failed load must send no saveconfig and leave the screen open.
        idle();
        assertEquals(null, sent("com.orange.note.coursetype.saveconfig"));
        assertTrue(!screen.isFinishing());
    }
}
