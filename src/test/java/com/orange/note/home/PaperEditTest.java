/*
 * Drives the my-papers page of the resource screen through its edit mode: a long press enters it,
 * a row tap picks a paper, and the delete or modify button then acts on the picks. The static
 * helpers find the page inside nested fragment managers and read the app's toast, and other tests
 * in the package reuse them. Each test starts from openEditing, which asserts that the edit button
 * now offers to leave the mode. A failed long press therefore stops the test at that point.
 */
package com.orange.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.AppTest;
import com.orange.note.common.widget.CommonDialog;
import com.orange.note.home.ui.activity.ResourceActivity;
import com.orange.note.home.ui.fragment.MyPaperFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Editing the papers of my own (资源库 › 我的组卷): a long press starts the edit mode; a single
 * picked paper is renamed (name, type, who may see it) or picked papers are deleted after a
 * confirmation; the rules the edit rests on (one paper to modify, a name and a type) are checked
 * before anything is sent.
 */
public class PaperEditTest extends AppTest {

    /**
     * Searches one level deep: the activity's fragments host the pages in their child fragment
     * managers, and the first MyPaperFragment found is returned. With none, the test fails with an
     * AssertionError rather than getting a null.
     */
    static MyPaperFragment myPapers(ResourceActivity a) {
        for (Fragment host : a.getSupportFragmentManager().getFragments()) {
            for (Fragment page : host.getChildFragmentManager().getFragments()) {
                if (page instanceof MyPaperFragment) {
                    return (MyPaperFragment) page;
                }
            }
        }
        throw new AssertionError("no my-papers page");
    }

    /** The text of the app's last toast (its own toast view). */
    static String toast() {
        // Reads the text view inside the toast's own view, so a toast whose view has no such child
        // throws here instead of returning text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text)).getText().toString();
    }

    static RecyclerView myPaperList(ResourceActivity a) {
        return myPapers(a).requireView().findViewById(R.id.rv_list);
    }

    private ResourceActivity openEditing() throws Exception {
        // Tab index 3 opens the my-papers page, and its first row is then long pressed to enter
        // edit mode.
        ResourceActivity a = ResourceTest.openResource(3);
        RecyclerView list = myPaperList(a);
        list.getChildAt(0).performLongClick();
        // Layout runs again so the edit button's new text is drawn before it is read.
        ResourceTest.layout(a.getWindow().getDecorView());
        assertEquals("退出编辑", ((TextView) a.findViewById(R.id.tv_edit)).getText().toString());
        return a;
    }

    @Test
    public void pickedPaperIsDeletedAfterConfirming() throws Exception {
        ResourceActivity a = openEditing();
        RecyclerView list = myPaperList(a);
        // Picking row 0 is what makes the delete request name coursewareIdList [5101].
        click(list.getChildAt(0));
        click(myPapers(a).requireView().findViewById(R.id.tv_delete));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommonDialog);
        // Nothing is sent until the confirm dialog is accepted; the request check below follows
        // only this click and settle.
        click(dialog.findViewById(R.id.tv_confirm));
        ResourceTest.settle();
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/teach/paper/delete")
                && r.body().contains("\"coursewareIdList\":[5101]") && r.body().contains("\"authType\":2")));
        ResourceTest.layout(a.getWindow().getDecorView());
        // one paper left (and the padding row); the edit mode is over
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("编辑", ((TextView) a.findViewById(R.id.tv_edit)).getText().toString());
    }

    @Test
    public void pickedPaperIsRenamed() throws Exception {
        ResourceActivity a = openEditing();
        // Row 1 is the paper with id 5102, and its current name and type prefill the rename
        // dialog.
        click(myPaperList(a).getChildAt(1));
        click(myPapers(a).requireView().findViewById(R.id.tv_modify));
        ResourceTest.settle();
        // The dialog is looked up only after settle, so the latest dialog is the rename form with
        // its fields filled.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.et_input);
        assertEquals("七年级数学期中模拟卷", name.getText().toString());
        assertEquals("期中", ((TextView) dialog.findViewById(R.id.tv_select)).getText().toString());
        name.setText("期中复习卷");
        // Choosing the public option is what sends authType "1". The type keeps its prefilled
        // value and is sent as paperTypeId "2".
        click(dialog.findViewById(R.id.rb_public));
        click(dialog.findViewById(R.id.tv_save));
        ResourceTest.settle();
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/teach/paper/update")
                && "5102".equals(r.params().get("coursewareId")) && "期中复习卷".equals(r.params().get("name"))
                && "2".equals(r.params().get("paperTypeId")) && "1".equals(r.params().get("authType"))));
        // A successful save closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void modifyNeedsOnePaperAndANameBeforeSending() throws Exception {
        ResourceActivity a = openEditing();
        // With nothing picked, modify shows only a toast and opens no dialog.
        click(myPapers(a).requireView().findViewById(R.id.tv_modify));
        assertEquals("请选择要修改的试卷", toast());

        click(myPaperList(a).getChildAt(0));
        click(myPapers(a).requireView().findViewById(R.id.tv_modify));
        ResourceTest.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("");
        click(dialog.findViewById(R.id.tv_save));
        assertEquals("请输入试卷名称", toast());
        assertTrue(dialog.isShowing());
        assertFalse(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/teach/paper/update")));
    }
}
