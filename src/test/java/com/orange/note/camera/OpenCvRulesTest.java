/*
 * Checks OpenCvUtil routines on synthetic bitmaps. denoise must turn a tinted page with a dark
 * line into black ink on white at the same size. cropPerspective must map four corner points to an
 * upright bitmap sized from their spans. writeStrokesToImage must return null when the only dot is
 * a pen-up marker. binarize is also checked to return null for null input.
 */
package com.orange.note.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.orange.note.AppTest;
import com.orange.note.common.util.OpenCvUtil;
import com.orange.note.pen.internal.BBBDotModel;

import org.junit.Test;
import org.opencv.core.Point;

import java.util.Collections;

/**
 * The OpenCV rules the capture screens rest on: black-and-white threshold (denoise) and the
 * straightened crop of a tilted page.
 */
public class OpenCvRulesTest extends AppTest {

    @Test
    public void thresholdTurnsAGreyPageWithInkIntoBlackAndWhite() {
        Bitmap page = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.rgb(200, 195, 190));
        Paint ink = new Paint();
        ink.setColor(Color.rgb(30, 30, 40));
        ink.setStrokeWidth(4);
        canvas.drawLine(20, 50, 180, 50, ink);

        Bitmap bw = OpenCvUtil.denoise(page, 9);
        assertEquals(200, bw.getWidth());
        assertEquals(100, bw.getHeight());
        // OR-ing 0xff000000 forces full alpha so only RGB is compared; the 4 px line runs along y
        // 50, so (100, 50) is ink and (100, 20) is paper.
        assertEquals(Color.BLACK, bw.getPixel(100, 50) | 0xff000000);
        assertEquals(Color.WHITE, bw.getPixel(100, 20) | 0xff000000);
        // Samples every 7th pixel along y 80, far below the line, so the whole background row must
        // turn white, not just one point.
        for (int x = 0; x < 200; x += 7) {
            int c = bw.getPixel(x, 80) & 0xffffff;
            assertEquals(0xffffff, c);
        }
        assertNull(OpenCvUtil.binarize(null));
    }

    @Test
    public void perspectiveCropStraightensTheQuadrangle() {
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLACK);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        new Canvas(photo).drawRect(50, 60, 250, 200, white);

        // Corners run top-left, top-right, bottom-right, bottom-left; spans of 250−50 = 200 and
        // 200−60 = 140 give the output size, and the white rectangle fills it.
        Bitmap cropped = OpenCvUtil.cropPerspective(photo, new Point[]{
            new Point(50, 60), new Point(250, 60), new Point(250, 200), new Point(50, 200)});
        assertEquals(200, cropped.getWidth());
        assertEquals(140, cropped.getHeight());
        assertEquals(Color.WHITE, cropped.getPixel(100, 70));
    }

    @Test
    public void strokeWithNoUsableDotsWritesNoImage() {
        BBBDotModel lift = new BBBDotModel(); // the pen-up marker the pen sends: bx = by = -1
        lift.bx = -1;
        lift.by = -1;
        // A single stroke holding only that marker leaves no dot to draw.
        assertNull(OpenCvUtil.writeStrokesToImage(Collections.singletonList(Collections.singletonList(lift))));
    }
}
