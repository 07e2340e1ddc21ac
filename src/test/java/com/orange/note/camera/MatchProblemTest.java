/*
 * Covers matching a cut problem and confirming it. A white JPEG is opened on MatchProblemActivity
 * through ARouter, and the view pager getting an adapter is taken as the sign that matching is
 * done. A matched reply gives a match tab before the original tab, and an empty reply leaves only
 * the original. Pressing next fills the shared ImageSubmitter request: with a question id on a
 * match page, with only the picture on the original page. QuestionUploadViewModel then submits
 * that request. The batch case starts on CropProblemActivity and confirms the second of two cut
 * problems on MultiMatchProblemActivity.
 */
package com.orange.note.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.tabs.TabLayout;
import com.orange.note.AppTest;
import com.orange.note.camera.http.model.CropProblemModel;
import com.orange.note.camera.http.model.GradeStudentTreeModel;
import com.orange.note.camera.http.model.ImageModel;
import com.orange.note.camera.ui.activity.CropProblemActivity;
import com.orange.note.camera.ui.activity.MatchProblemActivity;
import com.orange.note.camera.ui.activity.MultiMatchProblemActivity;
import com.orange.note.camera.ui.fragment.MatchProblemFragment;
import com.orange.note.camera.upload.ImageSubmitter;
import com.orange.note.camera.viewmodel.QuestionUploadViewModel;
import com.orange.note.stub.backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A cut problem matched against the question bank and confirmed beside its original
 * (/camera/match_problem), several problems confirmed one by one (/camera/multi_match_problem),
 * and the confirmed problem submitted.
 */
public class MatchProblemTest extends AppTest {
    /**
     * The match upload path; the no-match test replaces its reply with an empty item list.
     */
    private static final String MATCH = "/teacher-app/api/problem/student/collect/upload/file/match";

    /**
     * ImageSubmitter.INSTANCE is a singleton whose request and image list would otherwise carry
     * over between tests, so each test starts from a reset one.
     */
    @Before
    public void freshSubmitter() {
        ImageSubmitter.INSTANCE.reset();
    }

    /**
     * Writes a 300×200 white JPEG into the cache and returns an ImageModel whose originUrl is that
     * local path.
     */
    static ImageModel picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageModel model = new ImageModel();
        model.originUrl = file.getAbsolutePath();
        return model;
    }

    /**
     * dataKey reuses the file path; waiting only for the adapter means tab counts and fragments
     * are read as soon as the pager is populated.
     */
    private MatchProblemActivity openMatched(ImageModel model) throws Exception {
        MatchProblemActivity screen = TagEditTest.open(MatchProblemActivity.class, ARouter.getInstance()
                .build("/camera/match_problem").withParcelable("filePath", model).withString("dataKey", model.originUrl));
        ViewPager pager = screen.findViewById(R.id.vp_problem);
        waitUntil(() -> pager.getAdapter() != null);
        return screen;
    }

    @Test
    public void capturedProblemIsMatchedAndShownBesideOriginal() throws Exception {
        MatchProblemActivity screen = openMatched(picture("q.jpg"));

        TabLayout tabs = screen.findViewById(R.id.tabs);
        // With a match the original picture sits in the last tab; compare the no-match case, where
        // it is the only one.
        assertEquals(2, tabs.getTabCount());
        assertEquals("匹配1", tabs.getTabAt(0).getText().toString());
        assertEquals("原图", tabs.getTabAt(1).getText().toString());
        MatchProblemFragment matched = null;
        // The last MatchProblemFragment found is kept; with one match there is only one, and its
        // question field holds the matched HTML.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof MatchProblemFragment) matched = (MatchProblemFragment) f;
        }
        assertNotNull(matched);
        assertEquals("<p>2x = 4, x = ?</p>", matched.question);
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals(MATCH)));
    }

    @Test
    public void noMatchLeavesOnlyTheOriginal() throws Exception {
        // An empty problemMatchItemList is enough to drop every match tab.
        backend.put(MATCH, "{\"imgUrl\":\"http://127.0.0.1:18080/files/q1.jpg\",\"angle\":0,\"problemMatchItemList\":[]}");
        MatchProblemActivity screen = openMatched(picture("q.jpg"));

        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals(1, tabs.getTabCount());
        assertEquals("原图", tabs.getTabAt(0).getText().toString());
    }

    @Test
    public void matchedProblemIsSubmitted() throws Exception {
        MatchProblemActivity screen = openMatched(picture("q.jpg"));
        click(screen.findViewById(R.id.next_button));
        // params is fetched before the wait and polled in place, so the click must fill this same
        // request object rather than replace it.
        JSONObject params = ImageSubmitter.INSTANCE.getOrCreateRequest().getParams();
        waitUntil(() -> params.has("questionId"));
        assertEquals("7101", params.getString("questionId"));
        // A matched problem still has no student or grade, so the submitter reports missing info
        // until both are put below.
        assertTrue(ImageSubmitter.INSTANCE.isMissingInfo());

        // the student page (/camera/problem_student) puts the chosen student, then the tag page saves
        GradeStudentTreeModel student = new GradeStudentTreeModel();
        student.setValue("s1");
        student.setParentValue("c1");
        // The student id s1 set here is what studentIdList must carry in the submitted body.
        ImageSubmitter.INSTANCE.getOrCreateRequest().putStudentIds(Collections.singletonList(student));
        ImageSubmitter.INSTANCE.getOrCreateRequest().setGradeId("g1");
        QuestionUploadViewModel upload = new QuestionUploadViewModel();
        // uploadCurrentImage submits whatever the shared request holds. The body is then checked
        // for the matched question id, the student, and a picture URL under /files/ in place of
        // the local path.
        upload.uploadCurrentImage();
        waitUntil(() -> upload.getSubmitResultLiveData().getValue() != null);

        assertEquals(null, upload.getSubmitResultLiveData().getValue().getError());
        BackendServer.Recorded submit = TagEditTest.sent("/teacher-app/api/problem/student/collect/submit");
        assertNotNull(submit);
        JSONObject body = new JSONObject(submit.body());
        assertEquals("7101", body.getString("questionId"));
        assertEquals("s1", body.getJSONArray("studentIdList").getString(0));
        assertTrue(body.toString(), body.getJSONArray("imgUrl").getString(0).contains("/files/"));
        // After a successful submit the request no longer counts as missing info.
        assertFalse(ImageSubmitter.INSTANCE.isMissingInfo());
    }

    @Test
    public void originalPageSubmitsThePictureWithoutMatch() throws Exception {
        ImageModel model = picture("q.jpg");
        MatchProblemActivity screen = openMatched(model);
        ((ViewPager) screen.findViewById(R.id.vp_problem)).setCurrentItem(1);
        idle();
        click(screen.findViewById(R.id.next_button));
        waitUntil(() -> ImageSubmitter.INSTANCE.getOrCreateRequest().getBitmap() != null);

        ImageSubmitter.UploadRequest request = ImageSubmitter.INSTANCE.getOrCreateRequest();
        assertEquals(model.originUrl, request.getBitmap().getCardUrl0());
        assertFalse(request.getParams().has("questionId"));
    }

    @Test
    public void severalProblemsAreConfirmedOneByOne() throws Exception {
        // a captured page whose two boxes the server found is cut up on the batch screen
        CropProblemModel page = new CropProblemModel();
        page.origUrl = QuadrangleCropTest.photo("multi.jpg").getAbsolutePath();
        page.colorUrl = page.origUrl;
        // Four corners at 0.1 and 0.9 of each side in fractional coordinates, matching the page's
        // stored points.
        page.points = "[{\"x\":0.1,\"y\":0.1},{\"x\":0.9,\"y\":0.1},{\"x\":0.1,\"y\":0.9},{\"x\":0.9,\"y\":0.9}]";
        ArrayList<CropProblemModel> pages = new ArrayList<>(Collections.singletonList(page));
        CropProblemActivity crop = Robolectric.buildActivity(CropProblemActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CropProblemActivity.class).putParcelableArrayListExtra("cropProblemModelList", pages)).setup().get();
        TextView info = crop.findViewById(R.id.tv_info);
        // The crop screen reports what it found in tv_info; text with the expected prefix means
        // detection has finished and confirm can be pressed.
        waitUntil(() -> info.getText().toString().startsWith("找到"));
        click(crop.findViewById(R.id.iv_confirm));
        waitUntil(() -> crop.isFinishing());
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(MultiMatchProblemActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric records the started intent without launching it, so the batch screen is
        // built from that intent by hand.
        MultiMatchProblemActivity screen = Robolectric.buildActivity(MultiMatchProblemActivity.class, next).setup().get();
        idle();

        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("第2题", tabs.getTabAt(1).getText().toString());
        // The crop step leaves two ImageModels in the submitter, one per cut problem, matching the
        // two tabs.
        ArrayList<ImageModel> list = ImageSubmitter.INSTANCE.getImageList();
        assertEquals(2, list.size());

        ((ViewPager) screen.findViewById(R.id.vp_problem)).setCurrentItem(1);
        idle();
        click(screen.findViewById(R.id.next_button));
        waitUntil(() -> ImageSubmitter.INSTANCE.getOrCreateRequest().getBitmap() != null);
        // For a cut problem the card URL is its handRemovingUrl and the image URL its originUrl,
        // both taken from the shared list at the selected index.
        assertEquals(list.get(1).handRemovingUrl, ImageSubmitter.INSTANCE.getOrCreateRequest().getBitmap().getCardUrl0());
        assertEquals(list.get(1).originUrl, ImageSubmitter.INSTANCE.getOrCreateRequest().getBitmap().getImageUrl0());
    }
}
