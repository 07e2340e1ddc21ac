/*
 * Drives four follow-up camera screens with photo files from QuadrangleCropTest.photo and the stub
 * backend. page wraps one photo in a CropProblemModel whose original and colour URLs both point at
 * the file and whose corners are fractions of the picture. The group-crop test moves the corners
 * by hand, confirms, and checks the straightened page's size, colour and saved corners. The batch
 * tests check the page upload, the boxes the server returns and the pictures cut from them, and
 * the empty result when the server answers null. The rectangle and retake tests check the file
 * path and the answerOrRemark value each screen returns.
 */
package com.orange.note.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.widget.TextView;

import com.orange.note.AppTest;
import com.orange.note.camera.http.model.CropProblemModel;
import com.orange.note.camera.http.model.ImageModel;
import com.orange.note.camera.ui.activity.CameraAgainActivity;
import com.orange.note.camera.ui.activity.CropProblemActivity;
import com.orange.note.camera.ui.activity.PortCropActivity;
import com.orange.note.camera.ui.activity.QuadrangleCropGroupActivity;
import com.orange.note.quadranglecrop.view.CropImageView;
import com.orange.note.stub.backend.BackendServer;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** The crop screens the camera leads to: album pages, the batch's problems, a rectangle, a retake. */
public class CropScreensTest extends AppTest {

    /**
     * Advances the main looper clock by 100 ms, so tasks posted with a delay up to that long also
     * run on each poll.
     */
    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static CropProblemModel page(String name) throws Exception {
        File photo = QuadrangleCropTest.photo(name);
        CropProblemModel model = new CropProblemModel();
        model.origUrl = photo.getAbsolutePath();
        model.colorUrl = photo.getAbsolutePath();
        // Corners as fractions in the order top-left, top-right, bottom-left, bottom-right; on a
        // 640 by 800 photo the first maps to 0.1 × 640 = 64 and 0.1 × 800 = 80, the point checked
        // below.
        model.points = "[{\"x\":0.1,\"y\":0.1},{\"x\":0.9,\"y\":0.1},{\"x\":0.1,\"y\":0.9},{\"x\":0.9,\"y\":0.9}]";
        return model;
    }

    @Test
    public void albumPagesAreCroppedStraightWithTheirCorners() throws Exception {
        ArrayList<CropProblemModel> list = new ArrayList<>();
        list.add(page("album1.jpg"));
        list.add(page("album2.jpg"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuadrangleCropGroupActivity.class)
            .putParcelableArrayListExtra("cropProblemModelList", list);
        QuadrangleCropGroupActivity activity = Robolectric.buildActivity(QuadrangleCropGroupActivity.class, intent).setup().get();
        CropImageView cropper = activity.findViewById(R.id.cropper);
        // The crop view computes its pixel corners after loading, so the test waits until the
        // first one is set.
        waitUntil(() -> cropper.getCropPoints() != null && cropper.getCropPoints()[0] != null);
        assertEquals(new Point(64, 80), cropper.getCropPoints()[0]);
        // the corner dragged by hand onto the page's own corner
        Point[] corners = cropper.getCropPoints();
        for (int i = 0; i < 4; i++) {
            // All four corners are replaced with the pixel positions in QuadrangleCropTest.PAGE.
            corners[i] = new Point(QuadrangleCropTest.PAGE[i][0], QuadrangleCropTest.PAGE[i][1]);
        }
        cropper.setCropPoints(corners);
        capture(activity, "camera_quadrangle_crop_group");

        click(activity.findViewById(R.id.iv_confirm));
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<CropProblemModel> back = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("cropProblemModelList");
        assertEquals(2, back.size());
        Bitmap cropped = BitmapFactory.decodeFile(back.get(0).colorUrl);
        // The straightened page must be about 400 by 570 pixels, within 15 pixels each way.
        assertEquals(400, cropped.getWidth(), 15);
        assertEquals(570, cropped.getHeight(), 15);
        // The pixel at the centre of the straightened page must be strongly red.
        assertTrue(Color.red(cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() / 2)) > 200);
        // Corners are saved back as fractions, so a first-corner x of 120 pixels on a 640-pixel
        // width is stored as 0.1875, within 0.01.
        assertEquals(120 / 640.0, new JSONArray(back.get(0).points).getJSONObject(0).getDouble("x"), 0.01);
    }

    @Test
    public void batchIsDeepProcessedAndItsBoxesCutOut() throws Exception {
        ArrayList<CropProblemModel> list = new ArrayList<>();
        list.add(page("batch1.jpg"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropProblemActivity.class)
            .putParcelableArrayListExtra("cropProblemModelList", list);
        CropProblemActivity activity = Robolectric.buildActivity(CropProblemActivity.class, intent).setup().get();
        TextView info = activity.findViewById(R.id.tv_info);
        // The info text starts with this prefix only once the box count is known.
        waitUntil(() -> info.getText().toString().startsWith("找到"));
        // the page went up for deep processing; the server's two boxes are shown on it
        assertEquals("找到2道题", info.getText().toString());
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/problem/student/collect/upload/file")));
        capture(activity, "camera_crop_problem");

        click(activity.findViewById(R.id.iv_confirm));
        // The image list stays null until the cutting work finishes.
        waitUntil(() -> activity.getImageList() != null);
        ArrayList<ImageModel> crops = activity.getImageList();
        assertEquals(2, crops.size());
        Bitmap first = BitmapFactory.decodeFile(crops.get(0).originUrl);
        // box 1 is 80 % of the page wide and 35 % high
        assertEquals(0.8, first.getWidth() / 640.0, 0.03);
        assertEquals(0.35, first.getHeight() / 800.0, 0.03);
        assertNotNull(BitmapFactory.decodeFile(crops.get(1).handRemovingUrl));
    }

    @Test
    public void failedDeepProcessingKeepsThePictureWithNoBoxes() throws Exception {
        // The stub answers the upload with a literal null, so no boxes come back.
        backend.put("/teacher-app/api/problem/student/collect/upload/file", "null");
        ArrayList<CropProblemModel> list = new ArrayList<>();
        list.add(page("batch2.jpg"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropProblemActivity.class)
            .putParcelableArrayListExtra("cropProblemModelList", list);
        CropProblemActivity activity = Robolectric.buildActivity(CropProblemActivity.class, intent).setup().get();
        TextView info = activity.findViewById(R.id.tv_info);
        waitUntil(() -> info.getText().toString().startsWith("找到"));
        assertEquals("找到0道题", info.getText().toString());
        click(activity.findViewById(R.id.iv_confirm));
        waitUntil(() -> activity.getImageList() != null);
        assertTrue(activity.getImageList().isEmpty());
        // With nothing cut, confirming leaves the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rectangleIsCutFromThePicture() throws Exception {
        File photo = QuadrangleCropTest.photo("answer.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PortCropActivity.class)
            .putExtra("filePath", photo.getAbsolutePath()).putExtra("answerOrRemark", 2);
        PortCropActivity activity = Robolectric.buildActivity(PortCropActivity.class, intent).setup().get();
        // Lets the picture finish loading before the screenshot and the confirm click.
        idle();
        capture(activity, "camera_port_crop");
        click(activity.findViewById(R.id.iv_confirm));
        waitUntil(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(2, result.getIntExtra("answerOrRemark", 0));
        Bitmap cropped = BitmapFactory.decodeFile(result.getStringExtra("filePath"));
        assertNotNull(cropped);
        // The cut rectangle can be no larger than the 640 by 800 source picture.
        assertTrue(cropped.getWidth() <= 640 && cropped.getHeight() <= 800);
    }

    @Test
    public void retakeHandsThePictureBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraAgainActivity.class).putExtra("answerOrRemark", 1);
        CameraAgainActivity activity = Robolectric.buildActivity(CameraAgainActivity.class, intent).setup().get();
        // Feeds the photo to the camera view as if a picture had been taken.
        CameraCaptureTest.takePicture(activity.findViewById(R.id.camera), QuadrangleCropTest.photo("again.jpg"));
        waitUntil(() -> {
            // Each poll moves the clock on, so the delayed steps after the capture run.
            tick();
            return activity.isFinishing();
        });
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(1, result.getIntExtra("answerOrRemark", 0));
        Bitmap taken = BitmapFactory.decodeFile(result.getStringExtra("filePath"));
        // The returned file keeps the 640-pixel width of the photo that was fed in.
        assertEquals(640, taken.getWidth());
    }
}
