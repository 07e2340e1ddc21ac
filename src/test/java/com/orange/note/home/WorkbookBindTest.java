/*
 * Drives the workbook bind screen through Robolectric. Each test builds the activity, types a copy
 * number and taps search. It then checks the requests the shared backend recorded, the student
 * rows and the toasts. The searched helper owns that opening sequence and ends with settle, which
 * waits through LayingCodeWorkbookBindTest's settle and then lays out the student list so row can
 * find its children. Binding and unbinding go through the dialog ShadowDialog reports as latest,
 * so that dialog is read right after the row button is clicked.
 */
package com.orange.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.AppTest;
import com.orange.note.home.ui.activity.WorkbookBindActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 作业本绑定管理 (/home/workbook_bind, from 更多操作): a copy number is searched, its class's students
 * listed with their bind state, a student bound to a copy number or the copy unbound.
 */
public class WorkbookBindTest extends AppTest {

    /**
     * Builds a fresh activity on each call, so tests share no screen state. An empty number still
     * goes through the same clicks, which lets the refusal toast be checked.
     */
    private WorkbookBindActivity searched(String no) throws Exception {
        WorkbookBindActivity a = Robolectric.buildActivity(WorkbookBindActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WorkbookBindActivity.class)).setup().get();
        ((EditText) a.findViewById(R.id.et_input)).setText(no);
        click(a.findViewById(R.id.tv_search));
        settle(a);
        return a;
    }

    /**
     * Without measure and layout, the RecyclerView has an item count but no child views, and row
     * would find nothing. The 1080 by 1600 box holds the sample's two rows. The last idle runs
     * what layout posted.
     */
    private static void settle(WorkbookBindActivity a) {
        LayingCodeWorkbookBindTest.settle();
        RecyclerView list = a.findViewById(R.id.rv_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1600);
        idle();
    }

    /**
     * Only laid-out children are searched, matched on their name text. A row outside the laid-out
     * area counts as missing and fails with an AssertionError naming the student.
     */
    private static View row(WorkbookBindActivity a, String student) {
        RecyclerView list = a.findViewById(R.id.rv_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (student.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_student_name)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + student);
    }

    @Test
    public void searchListsStudentsWithBindState() throws Exception {
        WorkbookBindActivity a = searched("9001");
        // The search must reach the list endpoint with the typed number sent as workbookCopyId.
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/workbook/listClassStudent")
                && "9001".equals(r.params().get("workbookCopyId"))));
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.rv_list)).getAdapter().getItemCount());
        assertEquals("已绑定", ((TextView) row(a, "王小明").findViewById(R.id.tv_bind_state)).getText().toString());
        assertEquals("解绑", ((TextView) row(a, "王小明").findViewById(R.id.tv_button)).getText().toString());
        assertEquals("未绑定", ((TextView) row(a, "李华").findViewById(R.id.tv_bind_state)).getText().toString());
        capture(a, "workbook-bind");
    }

    @Test
    public void studentIsBoundToCopyNumberAndUnknownNumberRefused() throws Exception {
        WorkbookBindActivity a = searched("9001");
        // The first bind uses a number the backend refuses. The same row is then bound again with
        // 9002, so the refusal must leave the row's button usable.
        click(row(a, "李华").findViewById(R.id.tv_button));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("123456");
        click(dialog.findViewById(R.id.tv_confirm));
        settle(a);
        assertEquals("编号不存在", LayingCodeWorkbookBindTest.toast());

        click(row(a, "李华").findViewById(R.id.tv_button));
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("9002");
        click(dialog.findViewById(R.id.tv_confirm));
        settle(a);
        // The bind request pairs the row's class-student id, 7002, with the number typed in the
        // dialog rather than the searched one.
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/workbook/bind")
                && "7002".equals(r.params().get("unitClassStudentId")) && "9002".equals(r.params().get("workbookCopyId"))));
        assertEquals("操作成功", LayingCodeWorkbookBindTest.toast());
    }

    @Test
    public void boundCopyIsUnbound() throws Exception {
        WorkbookBindActivity a = searched("9001");
        click(row(a, "王小明").findViewById(R.id.tv_button));
        // Unbinding asks only for a confirmation, with no number to type. The request then sends
        // the searched copy 9001 with the bound row's id 7001.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        settle(a);
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/workbook/unbind")
                && "7001".equals(r.params().get("unitClassStudentId")) && "9001".equals(r.params().get("workbookCopyId"))));
    }

    @Test
    public void emptyNumberIsNotSearched() throws Exception {
        // The empty search also goes through settle, so layout runs on a list that was never
        // filled.
        searched("");
        assertEquals("请输入作业本编号", LayingCodeWorkbookBindTest.toast());
        assertTrue(backend.requests().stream().noneMatch(r -> r.path().equals("/teacher-app/api/workbook/listClassStudent")));
    }
}
