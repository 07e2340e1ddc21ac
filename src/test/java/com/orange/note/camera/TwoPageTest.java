/*
 * Starts the two-page screen with two photo files and follows it to a stitched result. Both pages
 * are uploaded for deep processing at once, the user moves to the second page and confirms, and
 * the view model's image result must point to a readable picture. The test reads the activity's
 * own DeepProcessViewModel through a ViewModelProvider scoped to that activity.
 */
package com.orange.note.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.viewpager.widget.ViewPager;

import com.orange.note.AppTest;
import com.orange.note.camera.http.model.CropProblemModel;
import com.orange.note.camera.http.model.ImageModel;
import com.orange.note.camera.ui.activity.TwoPageActivity;
import com.orange.note.camera.viewmodel.DeepProcessViewModel;
import com.orange.note.common.arch.Result2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Two pages cropped in one go (/camera/two_page): each page deep-processed, cropped, and the two stitched. */
public class TwoPageTest extends AppTest {

    @Test
    public void bothPagesAreDeepProcessedCroppedAndStitched() throws Exception {
        // Each page carries only its local file path in origUrl, taken from the shared photos of
        // QuadrangleCropTest.
        ArrayList<CropProblemModel> pages = new ArrayList<>();
        for (String name : new String[]{"two1.jpg", "two2.jpg"}) {
            CropProblemModel m = new CropProblemModel();
            m.origUrl = QuadrangleCropTest.photo(name).getAbsolutePath();
            pages.add(m);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwoPageActivity.class)
            .putParcelableArrayListExtra("wholePageFilePathList", pages);
        TwoPageActivity activity = Robolectric.buildActivity(TwoPageActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // every page goes up for deep processing at once
        waitUntil(() -> backend.requests().stream().filter(r -> r.path().equals("/teacher-app/api/problem/single/image/deepprocess")).count() == 2);
        // A provider on the activity returns the view model the screen already created, so this
        // live data is the screen's own.
        DeepProcessViewModel vm = new androidx.lifecycle.ViewModelProvider(activity).get(DeepProcessViewModel.class);
        // "next" is refused while the page's processed picture is still on its way
        waitUntil(() -> {
            try {
                click(activity.findViewById(R.id.tv_next));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return pager.getCurrentItem() == 1;
        });
        assertEquals(1, pager.getCurrentItem());
        capture(activity, "camera_two_page");
        // Confirm is clicked repeatedly for the same reason, until the stitched result is posted.
        waitUntil(() -> {
            try {
                click(activity.findViewById(R.id.iv_confirm));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return vm.getImageModelLiveData().getValue() != null;
        });
        // The raw cast skips the generic check on the live data's value type.
        Result2<ImageModel> result = (Result2) vm.getImageModelLiveData().getValue();
        assertEquals(null, result.getError());
        Bitmap stitched = BitmapFactory.decodeFile(result.getData().originUrl);
        assertNotNull(stitched);
        // Only the shape is checked: the stitched picture must be taller than it is wide.
        assertTrue(stitched.getHeight() > stitched.getWidth());
    }
}
