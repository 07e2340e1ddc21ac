/*
 * Draws a synthetic page photo, opens the crop screen through ARouter, and checks both the
 * automatic corner finding and a frame crossed by hand. SaveAllTest reuses photo as its page
 * image. waitFor polls the main looper, because routing and corner finding finish asynchronously.
 * The first test compares the found corners with PAGE within 8 px and inspects the cropped JPEG;
 * the second loads stored points, drags one corner past another and checks that confirm is
 * refused.
 */
package com.orange.note.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.AppTest;
import com.orange.note.camera.ui.activity.QuadrangleCropActivity;
import com.orange.note.quadranglecrop.view.CropImageView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * The four-corner crop screen (/camera/quadrangle_crop) on a photographed page: a white sheet,
 * turned a little, on a dark desk.
 */
public class QuadrangleCropTest extends AppTest {
    /** The sheet's corners in the photo: leftTop, rightTop, rightBottom, leftBottom. */
    static final int[][] PAGE = {{120, 90}, {520, 130}, {490, 700}, {90, 660}};

    static File photo(String name) throws Exception {
        // A 640x800 photo is filled dark grey, the quadrilateral through PAGE is painted white,
        // and the result is written as a quality-95 JPEG to the app cache; a second call with the
        // same name overwrites the file.
        Bitmap bitmap = Bitmap.createBitmap(640, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 45, 50));
        Path path = new Path();
        path.moveTo(PAGE[0][0], PAGE[0][1]);
        // The loop starts at 1 because moveTo already placed the first corner; close adds the last
        // edge back to leftTop.
        for (int i = 1; i < 4; i++) {
            path.lineTo(PAGE[i][0], PAGE[i][1]);
        }
        path.close();
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawPath(path, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of idle plus a 20 ms sleep, about 6 s in all, before failing; idling
        // before each check runs pending main-thread work first.
        for (int i = 0; i < 300; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private QuadrangleCropActivity open(String filePath, String points) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Position 2 is not used by the crop itself; the result intent is expected to echo it
        // back.
        ARouter.getInstance().build("/camera/quadrangle_crop")
            .withString("filePath", filePath)
            .withString("points", points)
            .withInt("position", 2)
            .navigation(app);
        // ARouter runs its interceptors off the main thread, then starts the screen
        Intent[] started = new Intent[1];
        // The one-slot array lets the lambda keep the intent, since getNextStartedActivity takes
        // it off the queue.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(QuadrangleCropActivity.class.getName(), started[0].getComponent().getClassName());
        ActivityController<QuadrangleCropActivity> controller = Robolectric.buildActivity(QuadrangleCropActivity.class, started[0]).setup();
        QuadrangleCropActivity activity = controller.get();
        CropImageView cropper = activity.findViewById(R.id.cropper);
        // Both the bitmap and the corners must be present before the activity is returned, because
        // they load asynchronously.
        waitFor(() -> cropper.getBitmap() != null && cropper.getCropPoints() != null);
        return activity;
    }

    private static void assertNear(int[] expected, Point actual) {
        // An 8 px slack on each axis allows for JPEG blur at the sheet's edges.
        assertTrue("expected " + expected[0] + "," + expected[1] + " got " + actual,
            Math.abs(expected[0] - actual.x) <= 8 && Math.abs(expected[1] - actual.y) <= 8);
    }

    @Test
    public void findsThePageCornersAndCropsItStraight() throws Exception {
        File photo = photo("page.jpg");
        QuadrangleCropActivity activity = open(photo.getAbsolutePath(), null);
        CropImageView cropper = activity.findViewById(R.id.cropper);
        Point[] corners = cropper.getCropPoints();
        for (int i = 0; i < 4; i++) {
            assertNear(PAGE[i], corners[i]);
        }
        capture(activity, "camera_quadrangle_crop");

        activity.findViewById(R.id.iv_confirm).performClick();
        waitFor(activity::isFinishing);

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(photo.getAbsolutePath(), result.getStringExtra("sourceFilePath"));
        assertEquals(2, result.getIntExtra("position", -1));
        byte[] jpeg = java.nio.file.Files.readAllBytes(new File(result.getStringExtra("filePath")).toPath());
        Bitmap cropped = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertNotNull(cropped);
        // the sheet's mean edge lengths: about 400 wide and 570 high, upright and all white
        assertEquals(400, cropped.getWidth(), 15);
        assertEquals(570, cropped.getHeight(), 15);
        int dark = 0;
        // The scan samples every 10 px and skips a 10 px border, where the edge can blend; any
        // sample with red below 200 counts as dark, since the desk's red is only 40.
        for (int y = 10; y < cropped.getHeight() - 10; y += 10) {
            for (int x = 10; x < cropped.getWidth() - 10; x += 10) {
                if (Color.red(cropped.getPixel(x, y)) < 200) {
                    dark++;
                }
            }
        }
        assertEquals(0, dark);
        JSONArray points = new JSONArray(result.getStringExtra("points"));
        assertEquals(4, points.length());
        // Points come back as fractions of the photo width: 120 / 640 = 0.1875.
        assertEquals(PAGE[0][0] / 640.0, points.getJSONObject(0).getDouble("x"), 0.02);
    }

    @Test
    public void cornerDraggedByHandAndCrossedFrameRefused() throws Exception {
        File photo = photo("page2.jpg");
        // the stored points are fractions, the third and fourth in swapped order
        String points = "[{\"x\":0.1,\"y\":0.1},{\"x\":0.9,\"y\":0.1},{\"x\":0.1,\"y\":0.9},{\"x\":0.9,\"y\":0.9}]";
        QuadrangleCropActivity activity = open(photo.getAbsolutePath(), points);
        CropImageView cropper = activity.findViewById(R.id.cropper);
        // Fractions scale by 640x800, so 0.1 and 0.9 become 64, 576 and 720; leftTop reaching x 64
        // shows the stored points have replaced any found corners.
        waitFor(() -> cropper.getCropPoints()[0].x == 64);
        // The stored third point (64,720) ends up fourth, so the view puts them in leftTop,
        // rightTop, rightBottom, leftBottom order.
        assertEquals(new Point(576, 720), cropper.getCropPoints()[2]);
        assertEquals(new Point(64, 720), cropper.getCropPoints()[3]);

        // drag the right-bottom corner onto the left of the left-bottom one: the frame crosses
        float[] at = {576, 720};
        float[] to = {20, 720};
        // mapPoints turns bitmap coordinates into view content coordinates; the padding is then
        // added because touch events use view coordinates.
        cropper.getImageMatrix().mapPoints(at);
        cropper.getImageMatrix().mapPoints(to);
        long t = SystemClock.uptimeMillis();
        float pad = cropper.getPaddingLeft();
        float padTop = cropper.getPaddingTop();
        // The down must be accepted, or the move and up would not reach the cropper.
        assertTrue(cropper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + pad, at[1] + padTop, 0)));
        cropper.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to[0] + pad, to[1] + padTop, 0));
        cropper.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to[0] + pad, to[1] + padTop, 0));
        // At x 20 the right-bottom corner lies left of left-bottom at 64, so the edges cross and
        // the frame is invalid.
        assertEquals(20, cropper.getCropPoints()[2].x, 2);
        assertFalse(cropper.isCropPointsValid());

        activity.findViewById(R.id.iv_confirm).performClick();
        idle();
        // The toast uses a custom view, so its text is read from tv_text in the common module's
        // layout.
        android.widget.TextView toast = ShadowToast.getLatestToast().getView().findViewById(com.orange.note.common.R.id.tv_text);
        assertEquals("裁剪出错", toast.getText().toString());
        assertFalse(activity.isFinishing());
    }
}
