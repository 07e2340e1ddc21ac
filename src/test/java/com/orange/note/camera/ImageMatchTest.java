/*
 * Runs one image match from start to finish. A 400×500 JPEG is written to the app cache, and its
 * path and a four-corner box inside it go to ImageMatchViewModel.loadImageMatch. The test then
 * polls until the view model's live data holds a result. It reads the first matched item's
 * question id and answer, and checks that the recorded backend requests include the match upload.
 */
package com.orange.note.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.orange.note.AppTest;
import com.orange.note.camera.http.model.BoxModel;
import com.orange.note.camera.http.model.ImageMatchModel;
import com.orange.note.camera.http.model.PointModel;
import com.orange.note.camera.viewmodel.ImageMatchViewModel;
import com.orange.note.common.arch.Result2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** A box cut from a captured page is sent to the match endpoint and the matched question comes back. */
public class ImageMatchTest extends AppTest {

    @Test
    public void boxOfCapturedPageIsMatched() throws Exception {
        File page = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(page)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The corners span x 40 to 360 and y 50 to 250, a 320×200 region inside the 400×500 page;
        // leftBottom and rightTop repeat those same extremes.
        BoxModel box = new BoxModel();
        box.leftTop = new PointModel(40, 50);
        box.rightBottom = new PointModel(360, 250);
        box.leftBottom = new PointModel(40, 250);
        box.rightTop = new PointModel(360, 50);

        ImageMatchViewModel viewModel = new ImageMatchViewModel();
        viewModel.loadImageMatch(page.getAbsolutePath(), box);
        // loadImageMatch returns before its result is posted, so the test polls; any non-null
        // Result2 ends the wait, whether it carries data or an error.
        waitUntil(() -> viewModel.getImageMatchLiveData().getValue() != null);

        Result2<ImageMatchModel> result = viewModel.getImageMatchLiveData().getValue();
        ImageMatchModel match = result.getData();
        assertEquals(7101, match.problemMatchItemList.get(0).questionId);
        assertEquals("x=2", match.problemMatchItemList.get(0).answer);
        // Checking the body for filename= shows the page went out as a file part, not only that
        // the match path was hit.
        assertTrue(backend.requests().stream()
                .anyMatch(r -> r.path().equals("/teacher-app/api/problem/student/collect/upload/file/match")
                        && r.body().contains("filename=")));
    }
}
