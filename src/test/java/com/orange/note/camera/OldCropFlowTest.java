/*
 * Exercises CropActivity and HandleBitmapActivity, with CacheManager holding their results.
 * Cropping stores the picture path and its height-to-width ratio in the slot chosen by the
 * CameraMode, and the edit screen then replaces that path with its own output. CropActivity moves
 * on through ARouter, so routerContext points ARouter's internal context at the app and
 * nextStarted polls that application for started activities while idling the main looper. openCrop
 * waits the same way until the cropper has decoded its bitmap.
 */
package com.orange.note.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.orange.note.AppTest;
import com.orange.note.camera.constant.CameraMode;
import com.orange.note.camera.ui.activity.CropActivity;
import com.orange.note.camera.ui.activity.HandleBitmapActivity;
import com.orange.note.camera.widget.MyCropImageView;
import com.orange.note.common.AppConfig;
import com.orange.note.common.BaseApp;
import com.orange.note.common.cache.CacheManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/** The older crop flow of the problem screen: /camera/crop, then /camera/handle_bitmap. */
public class OldCropFlowTest extends AppTest {

    /** ARouter keeps the context of the first app it was started with; the screens it opens are started from this one. */
    private static android.app.Application routerContext() throws Exception {
        // mContext is static, so null is passed as the target object; the lookup throws if the
        // library's internal class or field name differs.
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, BaseApp.getInstance());
        return BaseApp.getInstance();
    }

    private static Intent nextStarted() throws Exception {
        Intent started = null;
        // Polls for up to 30 s, sleeping 20 ms and advancing the main looper 50 ms each round,
        // because the start follows background work; on timeout it returns null, which callers
        // assert against.
        for (long end = System.currentTimeMillis() + 30_000; started == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            started = shadowOf(routerContext()).getNextStartedActivity();
        }
        return started;
    }

    private CropActivity openCrop(File photo, CameraMode mode) throws Exception {
        routerContext();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
            .putExtra("filePath", photo.getAbsolutePath()).putExtra("mode", mode.code);
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        MyCropImageView cropper = activity.findViewById(R.id.cropper);
        // The same 30-second poll, ending once the cropper holds a decoded bitmap, because the
        // crop window cannot be read or moved before that.
        for (long end = System.currentTimeMillis() + 30_000; cropper.getImageBitmap() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull(cropper.getImageBitmap());
        return activity;
    }

    @Test
    public void croppedPartIsKeptAndEditedIntoTheProblem() throws Exception {
        // Clearing the cache first means the part-two slot read below can only have been filled by
        // this crop.
        CacheManager.getInstance().clear();
        File photo = QuadrangleCropTest.photo("oldcrop.jpg");
        // ADD_PROBLEM_PART_2 selects the problem's second-part slot in CacheManager, read back
        // through getProblemPartTwo.
        CropActivity crop = openCrop(photo, CameraMode.ADD_PROBLEM_PART_2);
        // the crop window dragged to the picture's top-left quarter
        android.graphics.RectF window = ((MyCropImageView) crop.findViewById(R.id.cropper)).overlayView.getCropViewRect();
        ((MyCropImageView) crop.findViewById(R.id.cropper)).overlayView.setInitCropRectF(
            new android.graphics.RectF(window.left, window.top, window.centerX(), window.centerY()));
        // Halving the window in both directions is what makes the saved crop smaller than the
        // bounds checked below.
        capture(crop, "camera_old_crop");
        click(crop.findViewById(R.id.iv_confirm));

        // the crop window's picture is saved and handed on to the edit screen
        Intent edit = nextStarted();
        assertNotNull(edit);
        assertEquals(HandleBitmapActivity.class.getName(), edit.getComponent().getClassName());
        String cropped = edit.getStringExtra("filePath");
        assertEquals(cropped, CacheManager.getInstance().getProblemPartTwo().second);
        Bitmap bitmap = BitmapFactory.decodeFile(cropped);
        assertTrue(bitmap.getWidth() < 400 && bitmap.getHeight() < 500);
        // The cache keeps height divided by width; for example a 180×240 crop stores 1.33, matched
        // here within 0.01.
        assertEquals(bitmap.getHeight() * 1f / bitmap.getWidth(), CacheManager.getInstance().getProblemPartTwo().first, 0.01);
        assertTrue(crop.isFinishing());

        // the edit screen keeps its result as the problem's second part
        HandleBitmapActivity handle = Robolectric.buildActivity(HandleBitmapActivity.class, edit).setup().get();
        waitUntil(() -> ((com.orange.note.camera.widget.PhotoEditView) handle.findViewById(R.id.editor)).getOutputBitmap() != null);
        capture(handle, "camera_old_handle_bitmap");
        click(handle.findViewById(R.id.iv_edit_confirm));
        waitUntil(handle::isFinishing);
        String edited = CacheManager.getInstance().getProblemPartTwo().second;
        // The edit step saves a new file, so the slot must now hold a different path that exists
        // on disk.
        assertTrue(!edited.equals(cropped) && new File(edited).isFile());
    }

    @Test
    public void failedMatchStillGoesOnToEditing() throws Exception {
        // Both switches on make the crop screen call the match endpoint, and removing its reply
        // makes that call fail.
        AppConfig.putBoolean(AppConfig.ENABLE_PROBLEM_MATCH, true);
        AppConfig.putBoolean(AppConfig.ENABLE_ONLINE_MATCH, true);
        backend.remove("/teacher-app/api/problem/student/collect/upload/file/match");
        CropActivity crop = openCrop(QuadrangleCropTest.photo("oldmatch.jpg"), CameraMode.ADD_PROBLEM_PART_1);
        click(crop.findViewById(R.id.iv_confirm));

        Intent edit = nextStarted();
        assertNotNull(edit);
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/problem/student/collect/upload/file/match")));
        assertEquals(HandleBitmapActivity.class.getName(), edit.getComponent().getClassName());
        // The mode passes through unchanged, so the edit screen stores its result as part one.
        assertEquals(CameraMode.ADD_PROBLEM_PART_1.code, edit.getIntExtra("mode", 0));
        assertTrue(new File(edit.getStringExtra("filePath")).isFile());
    }

    @Test
    public void editScreenSwitchesToTheOriginalColours() throws Exception {
        // Starting in black-and-white mode; switching tabs must store COLOUR back into this same
        // setting.
        AppConfig.putInt(AppConfig.WIPE_MODE_KEY, com.orange.note.camera.constant.WipeMode.BLACK_WHITE.value);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HandleBitmapActivity.class)
            .putExtra("filePath", QuadrangleCropTest.photo("oldedit.jpg").getAbsolutePath())
            .putExtra("mode", CameraMode.RIGHT_PART_1.code);
        HandleBitmapActivity handle = Robolectric.buildActivity(HandleBitmapActivity.class, intent).setup().get();
        com.orange.note.camera.widget.PhotoEditView editor = handle.findViewById(R.id.editor);
        waitUntil(() -> editor.getOutputBitmap() != null);
        // black and white first: the dark grey border comes out black or white
        int bw = android.graphics.Color.red(editor.getOutputBitmap().getPixel(5, 5));
        assertTrue(String.valueOf(bw), bw < 10 || bw > 245);

        click(handle.findViewById(R.id.tv_select_second));
        // In colour mode the border pixel returns to a red value near 40, allowing 10 while
        // waiting and 6 in the final check.
        waitUntil(() -> Math.abs(android.graphics.Color.red(editor.getOutputBitmap().getPixel(5, 5)) - 40) < 10);
        assertEquals(com.orange.note.camera.constant.WipeMode.COLOUR.value, AppConfig.getInt(AppConfig.WIPE_MODE_KEY, 0));
        assertEquals(40, android.graphics.Color.red(editor.getOutputBitmap().getPixel(5, 5)), 6);

        click(handle.findViewById(R.id.iv_edit_confirm));
        waitUntil(handle::isFinishing);
        // RIGHT_PART_1 routes the saved edit into the right-part-one slot.
        assertTrue(new File(CacheManager.getInstance().getRightPartOne().second).isFile());
    }
}
