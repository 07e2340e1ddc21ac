/*
 * Drives the tag editor through its route and checks what it sends and returns. Renaming saves the
 * new value and hands it back. Deleting asks for confirmation, sends the tag id and returns OK
 * with no data. An empty name or a cancelled delete sends nothing and leaves the screen open. The
 * Xiaocheng tests of this package reuse the static helpers open, await, lastToast and sent. open
 * takes a route built by ARouter, and sent reads what the backend recorded, so it only means
 * something once await or waitUntil has let the request through.
 */
package com.orange.note.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.AppTest;
import com.orange.note.camera.ui.activity.TagEditActivity;
import com.orange.note.stub.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * Renaming and deleting a custom tag (/camera/tag_edit, opened from a problem's tag page).
 */
public class TagEditTest extends AppTest {

    /** Opens the route from a screen as the app does and starts the screen it asks for. */
    static <T extends Activity> T open(Class<T> type, Postcard postcard) {
        // A plain activity plays the launching screen. Navigating with request code 7 starts the
        // target for a result, which is why the next line reads getNextStartedActivityForResult
        // rather than getNextStartedActivity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        postcard.navigation(host, 7);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        // Fails early if the route resolved to another screen, before any of its views are looked
        // up.
        assertEquals(type.getName(), started.getComponent().getClassName());
        // The recorded intent, with the route's extras, is replayed into a real build of the
        // screen, and idle then runs whatever the screen posted while starting.
        T screen = Robolectric.buildActivity(type, started).setup().get();
        idle();
        return screen;
    }

    /** Lets the app's requests come back (they resume on the main looper). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for at most 10 s, idling the main looper before each check. On timeout
        // it simply returns, so the caller's next assertion decides the outcome.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
    }

    /** The text the app's toast shows (its own view, or the plain text of a system toast). */
    static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // The app's toast carries its own view with tv_text from the common module. When there is
        // no view or no such text view, the text given to a plain system toast is read instead.
        TextView text = toast.getView() == null ? null : toast.getView().findViewById(com.orange.note.common.R.id.tv_text);
        return text != null ? text.getText().toString() : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /**
     * Returns the last recorded request with exactly this path, because later matches overwrite
     * earlier ones, or null when none was sent. The null case is what lets the refusal test assert
     * that nothing went out.
     */
    static BackendServer.Recorded sent(String path) {
        BackendServer.Recorded found = null;
        for (BackendServer.Recorded r : backend.requests()) {
            if (r.path().equals(path)) {
                found = r;
            }
        }
        return found;
    }

    private TagEditActivity openEditor() {
        // Every test edits tag t7, whose current value is the two-character preset, so the editor
        // opens prefilled.
        return open(TagEditActivity.class, ARouter.getInstance().build("/camera/tag_edit")
            .withString("tagId", "t7").withString("tagValue", "易错"));
    }

    @Test
    public void tagIsRenamed() throws Exception {
        TagEditActivity edit = openEditor();
        EditText input = edit.findViewById(R.id.edit_text);
        assertEquals("易错", input.getText().toString());
        // The counter shows the length of the preset text (two characters) over the displayed
        // maximum.
        assertEquals("2/20", ((TextView) edit.findViewById(R.id.tv_number)).getText().toString());
        assertEquals("标签编辑", edit.getTitleBar().getTitleTV().getText().toString());
        capture(edit.getWindow().getDecorView(), "camera-tag-edit");

        input.setText("计算粗心");
        click(edit.findViewById(R.id.tv_save));
        // Saving completes asynchronously, so the request and the result are checked only once the
        // screen has started finishing.
        await(edit::isFinishing);
        BackendServer.Recorded save = sent("/teacher-app/api/problem/tag/save");
        assertEquals("计算粗心", save.params().get("value"));
        assertEquals("t7", save.params().get("tagId"));
        assertTrue(edit.isFinishing());
        // A rename returns RESULT_OK with the new name under tagValue.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("计算粗心", shadowOf(edit).getResultIntent().getStringExtra("tagValue"));
    }

    @Test
    public void tagIsDeletedAfterConfirming() throws Exception {
        TagEditActivity edit = openEditor();
        click(edit.getTitleBar().getMenuLayout());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirmation quotes the current tag name inside the question.
        assertEquals("确认删除 \"易错\" 标签？", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        click(dialog.findViewById(R.id.tv_confirm));
        await(edit::isFinishing);
        assertEquals("t7", sent("/teacher-app/api/problem/tag/delete").params().get("tagId"));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Unlike a rename, a delete returns RESULT_OK with no result intent at all.
        assertNull(shadowOf(edit).getResultIntent());
    }

    @Test
    public void emptyNameIsRefusedAndCancelKeepsTheTag() throws Exception {
        TagEditActivity edit = openEditor();
        ((EditText) edit.findViewById(R.id.edit_text)).setText("");
        click(edit.findViewById(R.id.tv_save));
        // An empty name is refused on the spot with a toast, before any request is made.
        assertEquals("请输入标签名称", lastToast());
        click(edit.getTitleBar().getMenuLayout());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel));
        // There is no completion to wait for here. A short real sleep followed by idle gives any
        // stray save or delete request time to be recorded before the test asserts that none was.
        Thread.sleep(300);
        idle();
        assertFalse(edit.isFinishing());
        assertNull(sent("/teacher-app/api/problem/tag/save"));
        assertNull(sent("/teacher-app/api/problem/tag/delete"));
    }
}
