/*
 * Robolectric tests for the crop screen. open() writes a 400×300 solid blue PNG to the cache
 * directory, starts the activity with that file's path as "url", and polls until the CropView
 * holds the bitmap. The confirm test lays out the window at 720×1280, narrows the overlay to the
 * left half of the on-screen image rectangle, and expects a result file about 200×300 pixels in
 * "filePath". The cancel test expects RESULT_CANCELED as soon as the button is tapped.
 */
package com.orange.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;

import com.orange.note.AppTest;
import com.orange.note.crop.view.CropView;
import com.orange.note.home.ui.activity.CropPictureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * /home/crop_picture {url}: the picture at url is shown under a crop window; confirming returns the
 * part inside the window as a file ("filePath"); cancelling returns nothing.
 */
public class CropPictureTest extends AppTest {

    private CropPictureActivity open() throws Exception {
        // The width of 400 is chosen so that halving the crop window gives the 200 px width
        // asserted later.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the file decodes back to the same 400×300 pixels; for PNG, the
            // quality argument is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropPictureActivity.class).putExtra("url", file.getAbsolutePath());
        CropPictureActivity activity = Robolectric.buildActivity(CropPictureActivity.class, intent).setup().get();
        CropView crop = activity.findViewById(com.orange.note.home.R.id.crop);
        // Polls for at most 100 rounds of 20 ms. If the bitmap never arrives, open() returns
        // anyway and the caller's assertNotNull reports it.
        for (int i = 0; i < 100 && crop.getImageBitmap() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        return activity;
    }

    @Test
    public void confirmedCropComesBackAsAFile() throws Exception {
        CropPictureActivity activity = open();
        CropView crop = activity.findViewById(com.orange.note.home.R.id.crop);
        assertNotNull(crop.getImageBitmap());
        // This forces a layout pass so that the image view places the bitmap on screen. The width
        // assertion below guards against a bitmap rectangle that would still be empty.
        crop.getRootView().measure(720, 1280);
        crop.getRootView().layout(0, 0, 720, 1280);
        RectF image = crop.cropImageView.getBitmapRect();
        assertTrue(image.toString(), image.width() > 0);
        // the user narrows the window to the left half of the picture
        RectF half = new RectF(image.left, image.top, image.centerX(), image.bottom);
        crop.overlayView.setInitCropRectF(half);
        capture(activity, "home-crop-picture");
        click(activity.findViewById(com.orange.note.home.R.id.confirm));
        // Saving the crop ends with finish(), so this waits for at most 100 rounds of 20 ms for
        // that to happen.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("filePath");
        Bitmap cropped = BitmapFactory.decodeFile(path);
        assertNotNull(cropped);
        // The tolerance of 2 px absorbs rounding when view coordinates are scaled back to bitmap
        // pixels.
        assertEquals(200, cropped.getWidth(), 2);
        assertEquals(300, cropped.getHeight(), 2);
    }

    @Test
    public void cancelReturnsNothing() throws Exception {
        CropPictureActivity activity = open();
        click(activity.findViewById(com.orange.note.home.R.id.cancel));
        // No wait is needed here: the activity is already finishing right after the click.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
