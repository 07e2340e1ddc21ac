/*
 * Covers the multi-box matching screen. A synthetic page is routed in with a student list, the
 * screen uploads and matches it, and the tests then add and delete boxes or file each box in turn.
 * XiaochengSingleMatchTest shares the helpers page, students and hasText. openMatch returns only
 * after the screen reports two recognised boxes and the pager shows the first match, so every test
 * starts from the same two-box state. Filing waits on the recorded pre-submit requests and
 * advances the main looper past the delay before the next box.
 */
package com.orange.note.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.tabs.TabLayout;
import com.orange.note.AppTest;
import com.orange.note.camera.http.model.SelectStudentModel;
import com.orange.note.camera.ui.activity.XiaochengAddSuccessActivity;
import com.orange.note.camera.ui.activity.XiaochengMatchActivity;
import com.orange.note.common.AppSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The AI assistant's matching of a captured page (/camera/xiaocheng_match): the page's boxes come
 * back from deep processing, each box is matched, boxes are added and deleted, and every box is
 * filed for the chosen students before the add-success page.
 */
public class XiaochengMatchTest extends AppTest {

    /** A captured page with two blocks of "writing", as the camera saves it. */
    static String page(String name) throws Exception {
        // The file goes into the app's cache directory under the given name, replacing any earlier
        // file of that name.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Draws a 480 by 600 white page with two black rectangles, x 60 to 420 over y 80 to 240
        // and over y 320 to 520, leaving an 80-pixel white gap between the blocks.
        Bitmap bitmap = Bitmap.createBitmap(480, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint ink = new Paint();
        ink.setColor(Color.BLACK);
        canvas.drawRect(60, 80, 420, 240, ink);
        canvas.drawRect(60, 320, 420, 520, ink);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Saved as JPEG at quality 90, and the try block closes the stream before the path is
            // returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    static ArrayList<SelectStudentModel> students() {
        // One student, s1, in class c1; the filing tests look for this id in the submitted body.
        return new ArrayList<>(List.of(new SelectStudentModel("s1", "张三", "c1", "二班")));
    }

    private XiaochengMatchActivity openMatch() throws Exception {
        // The school year is stored before routing, so it is in settings when the screen starts.
        AppSettings.putString("schoolYearId", "2026");
        XiaochengMatchActivity screen = TagEditTest.open(XiaochengMatchActivity.class, ARouter.getInstance()
            .build("/camera/xiaocheng_match")
            .withStringArrayList("filePathList", new ArrayList<>(List.of(page("xc-page.jpg"))))
            .withString("talkbackRounds", "3")
            .withParcelableArrayList("studentList", students()));
        TextView total = screen.findViewById(R.id.tv_total);
        // Waits for the exact count text and also for the pager to hold a view showing the first
        // match label.
        waitUntil(() -> "共识别到 2 题".equals(total.getText().toString()) && hasText(screen.findViewById(R.id.view_pager), "匹配1"));
        return screen;
    }

    /**
     * True when any view under root, root included, has text containing the given string, using
     * the case-insensitive containment of findViewsWithText.
     */
    static boolean hasText(View root, String text) {
        ArrayList<View> out = new ArrayList<>();
        root.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        return !out.isEmpty();
    }

    @Test
    public void boxesOfThePageAreMatchedAddedAndDeleted() throws Exception {
        XiaochengMatchActivity screen = openMatch();
        TextView total = screen.findViewById(R.id.tv_total);
        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        // Opening the screen must already have uploaded the page and requested its match.
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/problem/student/collect/upload/file")));
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/problem/student/collect/upload/file/match")));
        capture(screen, "camera-xiaocheng-match");

        // Adding one box raises both the count text and the tab count from 2 to 3.
        click(screen.findViewById(R.id.iv_add));
        assertEquals("共识别到3题", total.getText().toString());
        assertEquals(3, tabs.getTabCount());

        View delete = screen.findViewById(R.id.iv_delete);
        // Deletes twice, each time through the confirmation dialog: 3 boxes become 2, then 1, and
        // the count text and tabs follow each step.
        for (int left = 2; left >= 1; left--) {
            click(delete);
            Dialog dialog = ShadowDialog.getLatestDialog();
            click(dialog.findViewById(com.orange.note.common.R.id.tv_confirm));
            assertEquals("共识别到" + left + "题", total.getText().toString());
            assertEquals(left, tabs.getTabCount());
        }
        // the last box can't be deleted
        assertEquals(View.INVISIBLE, delete.getVisibility());
    }

    @Test
    public void everyBoxFiledLeadsToTheAddSuccessPage() throws Exception {
        XiaochengMatchActivity screen = openMatch();
        TextView confirm = screen.findViewById(R.id.tv_confirm_fake);
        // Boxes are filed one at a time. For box n, the pager must be on index n-1 with confirm
        // enabled, and after the click exactly n pre-submit requests must be recorded.
        for (int box = 1; box <= 2; box++) {
            // A copy the lambdas can capture, since the loop variable changes.
            int sent = box;
            androidx.viewpager2.widget.ViewPager2 pager = screen.findViewById(R.id.view_pager);
            waitUntil(() -> pager.getCurrentItem() == sent - 1 && confirm.isEnabled());
            click(confirm);
            // After the last box the screen may already be finishing instead of showing the filed
            // label, so either state ends the wait.
            waitUntil(() -> backend.requests().stream()
                .filter(r -> r.path().equals("/teacher-app/api/problem/student/collect/pre/submit")).count() == sent
                && ("已加入错题本".equals(confirm.getText().toString()) || screen.isFinishing()));
            // the move to the next box is posted 1 s after the box shows as filed
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }
        // Only the last pre-submit body is read, and it must name the matched question and the one
        // chosen student.
        String body = TagEditTest.sent("/teacher-app/api/problem/student/collect/pre/submit").body();
        assertTrue(body, body.contains("\"questionId\":\"7101\"") && body.contains("\"studentIdList\":[\"s1\"]"));

        // A one-slot array lets the lambda keep the intent. Polling drains started activities,
        // skipping any other screen, until the add-success intent turns up.
        Intent[] success = new Intent[1];
        waitUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && XiaochengAddSuccessActivity.class.getName().equals(next.getComponent().getClassName())) {
                success[0] = next;
            }
            return success[0] != null;
        });
        // One problem id per filed box, in order, and the talkback rounds passed through unchanged
        // from the route.
        assertEquals(Arrays.asList(9001, 9001), success[0].getIntegerArrayListExtra("problemIdList"));
        assertEquals("3", success[0].getStringExtra("talkbackRounds"));
        assertTrue(screen.isFinishing());
    }
}
