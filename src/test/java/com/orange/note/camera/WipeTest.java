/*
 * Exercises the photo eraser. Opening in picture mode 1 loads the file into PhotoEditView, and a
 * brush stroke enables undo. Undo and redo toggle each other's buttons. Black-and-white mode
 * renders a two-tone bitmap, and its threshold slider writes its value to AppSettings. Confirming
 * returns both the original path and the edited file. A second test checks that a touch is
 * declined once the bitmap has been cleared.
 */
package com.orange.note.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jaygoo.widget.RangeSeekBar;
import com.orange.note.AppTest;
import com.orange.note.camera.ui.activity.PortHandleBitmapActivity;
import com.orange.note.camera.widget.PhotoEditView;
import com.orange.note.common.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The eraser editor (/camera/port_handle_bitmap): brush strokes with undo and redo, black-and-white threshold. */
public class WipeTest extends AppTest {

    /**
     * Sends a full gesture through dispatchTouchEvent: down at the start, a move to the midpoint
     * and one to the end 50 ms apart, then up. Dispatching this way lets the view's own listeners
     * see it as a drag.
     */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    /** Opens the wipe editor on photo in picture mode 1; returns once its picture is ready. */
    private static PortHandleBitmapActivity openEditor(File photo) throws Exception {
        // Stored before the screen is built, so the mode is already in settings when the screen
        // starts.
        AppSettings.putInt("pic_mode", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PortHandleBitmapActivity.class)
            .putExtra("filePath", photo.getAbsolutePath());
        PortHandleBitmapActivity activity = Robolectric.buildActivity(PortHandleBitmapActivity.class, intent).setup().get();
        PhotoEditView editor = activity.findViewById(R.id.editor);
        // The returned screen is only usable once the editor has produced an output bitmap.
        waitUntil(() -> editor.getOutputBitmap() != null);
        return activity;
    }

    @Test
    public void brushUndoRedoAndThreshold() throws Exception {
        File photo = QuadrangleCropTest.photo("wipe.jpg");
        PortHandleBitmapActivity activity = openEditor(photo);
        PhotoEditView editor = activity.findViewById(R.id.editor);
        View undo = activity.findViewById(R.id.tv_edit_undo);
        View redo = activity.findViewById(R.id.tv_edit_redo);
        assertFalse(undo.isEnabled());

        long t = SystemClock.uptimeMillis();
        // The stroke goes straight to onTouchEvent rather than through dispatch. It runs from
        // (100,150) through (150,200) and lifts at (200,250).
        editor.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 150, 0));
        editor.onTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, 150, 200, 0));
        editor.onTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 200, 250, 0));
        idle();
        assertTrue(editor.hasEdits());
        assertTrue(undo.isEnabled());
        // Undoing the only stroke leaves nothing to undo and one step to redo, and redo reverses
        // both states.
        click(undo);
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        click(redo);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
        capture(activity, "camera_wipe");

        // black and white: the picture is turned into two tones at the slider's threshold
        click(activity.findViewById(R.id.tv_black_white));
        // Both the discolour control becoming visible and the bitmap turning two-tone are awaited
        // together before the mode counts as applied.
        waitUntil(() -> activity.findViewById(R.id.tv_discolor).getVisibility() == View.VISIBLE && isTwoTone(editor.getOutputBitmap()));
        assertTrue(isTwoTone(editor.getOutputBitmap()));
        click(activity.findViewById(R.id.tv_discolor));
        RangeSeekBar seekBar = activity.findViewById(R.id.seek_bar);
        // Dragging the slider from a quarter to half of its width moves its left thumb. The value
        // it lands on must be what AppSettings now stores, and the -1 default makes the assertion
        // fail if nothing was saved.
        drag(seekBar, seekBar.getWidth() * 0.25f, 10, seekBar.getWidth() * 0.5f, 10);
        assertEquals((int) seekBar.getLeftSeekBar().getProgress(), (int) AppSettings.getIntOrDefault("current_image_thresholding", -1));

        click(activity.findViewById(R.id.iv_edit_confirm));
        waitUntil(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        // The result keeps the untouched source path apart from the edited output, which must
        // decode as an image.
        assertEquals(photo.getAbsolutePath(), result.getStringExtra("originFilePath"));
        assertNotNull(BitmapFactory.decodeFile(result.getStringExtra("filePath")));
    }

    @Test
    public void aTouchAfterThePictureIsClearedIsIgnored() throws Exception {
        PhotoEditView editor = openEditor(QuadrangleCropTest.photo("wipe.jpg")).findViewById(R.id.editor);
        // Clearing the bitmap after loading is the case where a down event must be declined by
        // returning false.
        editor.setBitmap(null);
        long t = SystemClock.uptimeMillis();
        assertFalse(editor.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 150, 0)));
    }

    /**
     * Samples a grid every 37 pixels starting from (5,5) and looks only at the red channel. Any
     * sample strictly between 30 and 225 counts as a mid-tone and fails the check, and a null
     * bitmap is never two-tone.
     */
    private static boolean isTwoTone(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        for (int y = 5; y < bitmap.getHeight(); y += 37) {
            for (int x = 5; x < bitmap.getWidth(); x += 37) {
                int r = Color.red(bitmap.getPixel(x, y));
                if (r > 30 && r < 225) {
                    return false;
                }
            }
        }
        return true;
    }
}
