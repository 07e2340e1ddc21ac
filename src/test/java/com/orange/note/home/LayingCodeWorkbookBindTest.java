/*
 * Robolectric tests for the workbook copy binding screen, started with a WorkBookBindInfoModel
 * extra. That model describes copy 9001 either as unbound (noBinding true, no student) or as bound
 * to student 7001 in class 801. The static helpers (settle, toast, find and pickFromPopup) are
 * package-visible and do not depend on this class's state. sent() checks backend's recorded
 * requests under /teacher-app/api/workbook/ for one parameter value. Each test drives the screen
 * through taps and then asserts on those requests, the latest toast, and whether the activity is
 * finishing.
 */
package com.orange.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.AppTest;
import com.orange.note.home.http.model.WorkBookBindInfoModel;
import com.orange.note.home.ui.activity.LayingCodeWorkbookBindActivity;
import com.orange.note.stub.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * A pre-printed-code workbook copy (/home/laying_code_work_book_bind, extra workBookBindInfoModel):
 * bound to a class student, unbound, its data moved to another copy.
 */
public class LayingCodeWorkbookBindTest extends AppTest {

    static void settle() {
        // This waits a fixed 10 rounds of 50 ms plus idle, about half a second, rather than for a
        // condition. An interruption is rethrown unchecked, so callers need not declare it.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
    }

    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        // For a toast with a custom view, the text is taken from the first TextView inside it.
        // Otherwise the shadow's text of the latest toast is returned.
        if (t.getView() != null) {
            TextView tv = find(t.getView(), TextView.class);
            if (tv != null) return tv.getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    static <T extends View> T find(View v, Class<T> type) {
        // This is a depth-first search that checks a view before its children. It returns v itself
        // if v matches, and null if nothing in the tree matches.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Taps the row showing text in the drop-down list that is open on screen. */
    static void pickFromPopup(String text) throws InterruptedException {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The last view the window manager holds is taken as the drop-down, since it is the most
        // recently added window.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        RecyclerView list = find(views.get(views.size() - 1), RecyclerView.class);
        list.measure(0, 0);
        // Only the rows that fit in this 800×1200 layout become children and are searched.
        list.layout(0, 0, 800, 1200);
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = find(list.getChildAt(i), TextView.class);
            // Each row is matched on its first TextView. If no row shows the text, an
            // AssertionError names it.
            if (text.equals(tv.getText().toString())) {
                click(list.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private LayingCodeWorkbookBindActivity open(boolean unbound) {
        WorkBookBindInfoModel model = new WorkBookBindInfoModel();
        model.workbookName = "八上数学校本A册";
        model.gradeName = "八年级";
        model.workbookCopyId = 9001;
        // noBinding alone switches between the bind and unbind modes; the class, student name and
        // student id are filled in only for a bound copy.
        model.noBinding = unbound;
        model.classId = 801;
        if (!unbound) {
            model.className = "八(1)班";
            model.studentName = "王小明";
            model.unitClassStudentId = 7001;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LayingCodeWorkbookBindActivity.class)
                .putExtra("workBookBindInfoModel", model);
        LayingCodeWorkbookBindActivity a = Robolectric.buildActivity(LayingCodeWorkbookBindActivity.class, intent).setup().get();
        settle();
        return a;
    }

    private static boolean sent(String path, String field, String value) {
        // value.equals is used rather than the reverse, so a missing parameter gives false instead
        // of a NullPointerException.
        return backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/workbook/" + path)
                && value.equals(r.params().get(field)));
    }

    @Test
    public void unboundCopyIsBoundToPickedStudent() throws Exception {
        LayingCodeWorkbookBindActivity a = open(true);
        assertTrue(sent("listClassStudent", "workbookCopyId", "9001"));
        assertEquals("9001", ((TextView) a.findViewById(R.id.tv_no)).getText().toString());
        capture(a, "laying-code-bind");

        click(a.findViewById(R.id.tv_student_name_arrow));
        pickFromPopup("李华");
        // The picked name is written into the editable field, the same field that a later test
        // overwrites by hand.
        assertEquals("李华", ((EditText) a.findViewById(R.id.tv_student_name)).getText().toString());
        click(a.findViewById(R.id.tv_confirm));
        settle();
        assertTrue(sent("bind/check", "toBindWorkbookCopyId", "9001"));
        // The student picked by name is sent to bind as unitClassStudentId 7002.
        assertTrue(sent("bind", "unitClassStudentId", "7002"));
        assertEquals("作业本绑定成功", toast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void studentWithAnotherCopyIsReboundAfterConfirming() throws Exception {
        // The check answer says the chosen student already holds copy 9002 of the same workbook,
        // with no corrected work on it.
        backend.put("/teacher-app/api/workbook/bind/check", "{\"alreadyBindOther\": true, \"otherWorkbookCopyId\": 9002,"
                + " \"workbookName\": \"八上数学校本A册\", \"otherWorkbookCopyHasCorrect\": false}");
        LayingCodeWorkbookBindActivity a = open(true);
        click(a.findViewById(R.id.tv_student_name_arrow));
        pickFromPopup("王小明");
        click(a.findViewById(R.id.tv_confirm));
        settle();
        // Bind is not sent yet, because the screen first asks for confirmation in a dialog.
        assertFalse(sent("bind", "unitClassStudentId", "7001"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        settle();
        BackendServer.Recorded unbind = backend.requests().stream().filter(r -> r.path().equals("/teacher-app/api/workbook/unbind")).findFirst().get();
        assertEquals("9002", unbind.params().get("workbookCopyId"));
        // With otherWorkbookCopyHasCorrect false in the check answer, copy 9002 is unbound with
        // forceUnbind "false", and only after that is 9001 bound.
        assertEquals("false", unbind.params().get("forceUnbind"));
        assertTrue(sent("bind", "workbookCopyId", "9001"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void confirmWithoutStudentIsRefused() throws Exception {
        LayingCodeWorkbookBindActivity a = open(true);
        click(a.findViewById(R.id.tv_confirm));
        assertEquals("请选择学生", toast());
        // Matching on "/workbook/bind" covers both bind/check and bind, so neither request may
        // have been sent.
        assertFalse(backend.requests().stream().anyMatch(r -> r.path().contains("/workbook/bind")));
    }

    @Test
    public void nameTypedOverAPickedStudentIsRefused() throws Exception {
        LayingCodeWorkbookBindActivity a = open(true);
        click(a.findViewById(R.id.tv_student_name_arrow));
        pickFromPopup("李华");
        ((EditText) a.findViewById(R.id.tv_student_name)).setText("王小明");
        click(a.findViewById(R.id.tv_confirm));
        settle();
        assertEquals("请选择学生", toast());
        assertFalse(backend.requests().stream().anyMatch(r -> r.path().contains("/workbook/bind")));
    }

    @Test
    public void boundCopyIsUnbound() throws Exception {
        LayingCodeWorkbookBindActivity a = open(false);
        // Opening a bound copy loads its details by the bound student's id, 7001.
        assertTrue(sent("workbookCopyInfo", "unitClassStudentId", "7001"));
        assertEquals("解除绑定", ((TextView) a.findViewById(R.id.tv_confirm)).getText().toString());
        click(a.findViewById(R.id.tv_confirm));
        settle();
        assertTrue(sent("unbind", "workbookCopyId", "9001"));
        assertEquals("作业本解绑成功", toast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void dataIsMovedToAnotherCopyAndUnknownNumberRefused() throws Exception {
        LayingCodeWorkbookBindActivity a = open(false);
        click(a.findViewById(R.id.tv_transfer));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_old)).setText("9001");
        ((EditText) dialog.findViewById(R.id.et_new)).setText("123456");
        click(dialog.findViewById(R.id.tv_confirm));
        settle();
        assertEquals("编号不存在", toast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.et_new)).setText("9002");
        click(dialog.findViewById(R.id.tv_confirm));
        settle();
        // Once the number is changed to 9002, the move is sent with that target, and the dialog
        // closes after the success toast.
        assertTrue(sent("studentManage/doMoveData", "toWorkbookCopyId", "9002"));
        assertEquals("作业本数据迁移成功", toast());
        assertFalse(dialog.isShowing());
    }
}
