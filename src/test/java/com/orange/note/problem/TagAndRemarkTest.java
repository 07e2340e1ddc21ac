/*
 * Drives three problem-module editing screens through their ARouter routes and checks what each
 * one hands back to its caller. Every test goes through open. It navigates from a bare host
 * activity with a request code, reads back the Intent the host recorded as started for a result,
 * and builds the target screen from that same Intent. The route's extras therefore reach the
 * screen as navigation put them. Results are read from the screen's shadow after a save, delete or
 * menu click.
 */
package com.orange.note.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.AppTest;
import com.orange.note.problem.ui.activity.AddTagActivity;
import com.orange.note.problem.ui.activity.EditTagActivity;
import com.orange.note.problem.ui.activity.RemarkActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

/**
 * The remark editor and the tag/course name editor, opened through their /problem routes.
 */
public class TagAndRemarkTest extends AppTest {

    /**
     * Replaced on every open call, so it only ever holds the launcher of the screen under test.
     */
    private Activity host;

    /** Opens the route from a screen as the app does and starts the screen it asks for. */
    private <T extends Activity> T open(Class<T> type, com.alibaba.android.arouter.facade.Postcard postcard) {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Passing a request code makes ARouter start the route for a result, which is why the next
        // line finds it in the for-result queue; the value 7 itself is never checked.
        postcard.navigation(host, 7);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        // Fails here when the route resolves to a different class, before any view lookup on the
        // wrong screen.
        assertEquals(type.getName(), started.getComponent().getClassName());
        // setup runs the screen through create, start and resume with the routed Intent as its
        // own, so the extras are in place when it reads them.
        T screen = Robolectric.buildActivity(type, started).setup().get();
        idle();
        return screen;
    }

    @Test
    public void remarkIsEditedAndReturned() throws Exception {
        RemarkActivity remark = open(RemarkActivity.class,
            ARouter.getInstance().build("/problem/remark").withString("remark", "abc"));
        EditText input = remark.findViewById(R.id.et_content);
        TextView count = remark.findViewById(R.id.tv_counts);
        assertEquals("abc", input.getText().toString());
        // The counter is length/limit: the "abc" extra is 3 characters, hence 3/200.
        assertEquals("3/200", count.getText().toString());
        capture(remark, "problem-remark");

        input.setText("Sign error in step 2");
        // "Sign error in step 2" is 20 characters, so the counter follows edits made after
        // start-up.
        assertEquals("20/200", count.getText().toString());
        remark.findViewById(R.id.tv_save).performClick();
        ShadowActivity shadow = shadowOf(remark);
        // Saving finishes the screen with RESULT_OK and returns the edited text under the same
        // "remark" key it was opened with.
        assertTrue(remark.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("Sign error in step 2", shadow.getResultIntent().getStringExtra("remark"));
    }

    @Test
    public void emptyRemarkIsRefusedAndDeleteReturnsEmpty() {
        // No "remark" extra, so the field starts empty and save has nothing to return.
        RemarkActivity remark = open(RemarkActivity.class, ARouter.getInstance().build("/problem/remark"));
        remark.findViewById(R.id.tv_save).performClick();
        // The refused save leaves the screen open; only the toast reports it.
        assertFalse(remark.isFinishing());
        assertEquals("请输入备注内容", ShadowToast.getTextOfLatestToast());

        assertEquals("删除", remark.getTitleBar().getMenuTV().getText().toString());
        remark.getTitleBar().getMenuLayout().performClick();
        assertTrue(remark.isFinishing());
        // Delete returns an empty string under "remark" rather than leaving the extra out.
        assertEquals("", shadowOf(remark).getResultIntent().getStringExtra("remark"));
    }

    @Test
    public void tagIsRenamedButNotToAnEmptyName() throws Exception {
        EditTagActivity edit = open(EditTagActivity.class,
            ARouter.getInstance().build("/problem/edit_tag").withString("TAG", "Careless"));
        EditText input = edit.findViewById(R.id.et_content);
        assertEquals("Careless", input.getText().toString());
        assertEquals("编辑标签", edit.getTitleBar().getTitleTV().getText().toString());
        capture(edit, "problem-edit-tag");

        // Clearing the field first makes the following menu save meet an empty name.
        edit.findViewById(R.id.iv_clear).performClick();
        edit.getTitleBar().getMenuLayout().performClick();
        assertFalse(edit.isFinishing());
        assertEquals("标签名称不能为空", ShadowToast.getTextOfLatestToast());

        input.setText("Misread");
        click(edit.getTitleBar().getMenuLayout());
        assertTrue(edit.isFinishing());
        // The new name comes back under "TAG", the key the screen was opened with.
        assertEquals("Misread", shadowOf(edit).getResultIntent().getStringExtra("TAG"));
    }

    @Test
    public void deletingACourseReturnsNoName() {
        // isCourse switches the same screen to its course variant, seen in the title checked
        // below.
        EditTagActivity edit = open(EditTagActivity.class, ARouter.getInstance().build("/problem/edit_tag")
            .withString("TAG", "Physics").withBoolean("isCourse", true));
        assertEquals("编辑科目", edit.getTitleBar().getTitleTV().getText().toString());
        edit.findViewById(R.id.tv_delete).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Deleting a course reports RESULT_OK with no result Intent at all, so the caller gets OK
        // and null data.
        assertNull(shadowOf(edit).getResultIntent());
    }

    @Test
    public void addTagScreenSavesBackToItsCaller() {
        AddTagActivity add = open(AddTagActivity.class,
            ARouter.getInstance().build("/problem/add_tag").withString("courseType", "math"));
        assertEquals("添加标签", add.getTitleBar().getTitleTV().getText().toString());
        assertEquals("保存", add.getTitleBar().getMenuTV().getText().toString());
        add.getTitleBar().getMenuLayout().performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }
}
