/*
 * Opens MyPaperActivity through ARouter and waits for two papers from page 1 of the papers query.
 * It renames row 1 by posting a rename Intent on RxBus, then deletes row 0 through its confirm
 * dialog. The checks are that one row remains and the renamed paper moves to the top.
 */
package com.orange.note.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.AppTest;
import com.orange.note.common.RxBus;
import com.orange.note.problem.ui.activity.MyPaperActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The teacher's papers through /problem/my_paper: listed from the server, renamed from the bus,
 * deleted after confirming.
 */
public class MyPaperTest extends AppTest {

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitUntil(done);
        assertTrue(done.getAsBoolean());
    }

    /**
     * Lays the list out at 1080x1920 before each lookup so rows are bound and reflect the latest
     * adapter state.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void papersAreListedRenamedAndDeleted() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/problem/my_paper").navigation(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        MyPaperActivity screen = Robolectric.buildActivity(MyPaperActivity.class, started).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("com.orange.note.teacher.warehouse.query.papers", backend.lastRequest().params().get("service"));
        assertEquals("1", backend.lastRequest().params().get("pageNum"));
        assertEquals("第一单元错题卷", name(list, 0));
        // The row shows its question count, 12 for the first paper.
        assertEquals("共12题", ((TextView) row(list, 0).findViewById(R.id.tv_invite_text)).getText().toString());
        capture(screen, "problem-my-paper");

        // the screen takes the bus on its io thread: posted again until the screen has it
        waitFor(() -> {
            // The Intent names row 1 and its new name; the screen renames that row.
            RxBus.getInstance().post(new Intent("MODIFY_PAPER_NAME_SUCCESS").putExtra("position", 1).putExtra("paperName", "期中复习卷（修订）"));
            return "期中复习卷（修订）".equals(name(list, 1));
        });
        assertEquals("期中复习卷（修订）", name(list, 1));

        row(list, 0).findViewById(R.id.delete).performClick();
        // The confirm is an androidx AlertDialog, unlike the android.app type imported above.
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // 501 is the id of the paper that was in row 0.
        assertEquals("501", backend.lastRequest().params().get("paperId"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // With row 0 gone, the renamed paper is now first.
        assertEquals("期中复习卷（修订）", name(list, 0));
    }
}
