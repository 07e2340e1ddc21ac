package com.orange.note.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.AppTest;
import com.orange.note.common.cache.CacheManager;
import com.orange.note.common.http.model.ProblemEntity;
import com.orange.note.common.util.BitmapUtils;
import com.orange.note.problem.ui.activity.SubmitActivity;
import com.orange.note.stub.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import android.widget.TextView;
import org.robolectric.android.controller.ActivityController;

/** Adding a wrong problem from its cropped picture and tags, and saving an edited one. */
public class SubmitProblemTest extends AppTest {

    /**
     * Returns the first recorded request whose service matches, or null when none was sent.
     */
    private static BackendServer.Recorded sent(String service) {
        for (BackendServer.Recorded r : backend.requests()) {
            if (service.equals(r.params().get("service"))) return r;
        }
        return null;
    }

    /**
     * The wait needs an adapter with items and laid-out children, so that callers can read rows by
     * index.
     */
    private static RecyclerView tagRows(SubmitActivity a) throws InterruptedException {
        RecyclerView rows = a.findViewById(R.id.rv_tag);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0 && rows.getChildCount() > 0);
        return rows;
    }

    /**
     * The purpose comes first: choosing the notebook lists its tag groups (a preset reason is
     * checked); then next twice saves.
     */
    private static void saveWithTheFirstPurpose(SubmitActivity a) throws InterruptedException {
        RecyclerView rows = tagRows(a);
        // The first row's inner list holds the purposes; clicking its first child chooses a
        // notebook and adds a second row.
        RecyclerView purposes = rows.getChildAt(0).findViewById(R.id.rv_tags);
        click(purposes.getChildAt(0));
        waitUntil(() -> rows.getChildCount() == 2);
        // The first next press moves on and the second one saves.
        click(a.findViewById(R.id.tv_next));
        click(a.findViewById(R.id.tv_next));
    }

    @Test
    public void aNewProblemIsSavedWithItsPictureAndTags() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop-1.jpg");
        // Writes a 40x30 JPEG to the cache and registers its path as the first cropped part, which
        // the new problem uses as its picture.
        BitmapUtils.saveAsJpeg(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), picture.getPath());
        CacheManager.getInstance().saveCropPartOne(new Pair<>(1.33f, picture.getPath()));
        SubmitActivity a = Robolectric.buildActivity(SubmitActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), SubmitActivity.class)).setup().get();
        saveWithTheFirstPurpose(a);

        waitUntil(() -> sent("com.orange.note.submit.problemV2") != null);
        BackendServer.Recorded r = sent("com.orange.note.submit.problemV2");
        // The picture is uploaded before the problem is saved, so imgUrl is a server path under
        // /files/ ending with the crop's file name.
        assertTrue(r.params().get("imgUrl"), r.params().get("imgUrl").contains("/files/"));
        assertTrue(r.params().get("imgUrl").endsWith("crop-1.jpg"));
        // The tags hold only the preset reason c1, and purpose "1" comes from the first purpose
        // chip.
        assertEquals("{\"problemErrorCause\":\"c1\"}", r.params().get("tags"));
        assertEquals("1", r.params().get("purpose"));
        waitUntil(() -> a.findViewById(R.id.fl_success).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.fl_success).getVisibility());
    }

    @Test
    public void aProblemNeedsItsPurpose() throws Exception {
        SubmitActivity a = Robolectric.buildActivity(SubmitActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), SubmitActivity.class)).setup().get();
        tagRows(a);
        // Pressing next twice without choosing a purpose stops at a toast and sends no submit
        // request.
        click(a.findViewById(R.id.tv_next));
        click(a.findViewById(R.id.tv_next));
        idle();
        // The toast uses a custom view, so its text is read from tv_text.
        assertEquals("请选择用途", ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text)).getText().toString());
        assertEquals(null, sent("com.orange.note.submit.problemV2"));
    }

    @Test
    public void anEditedProblemIsSavedAndTheScreenCloses() throws Exception {
        // An entity with a problemId opens in edit mode, so saving needs no purpose choice and
        // uses the update service.
        ProblemEntity entity = photoProblem("p9", "http://127.0.0.1:18080/files/p9.jpg");
        entity.remark = "旧备注";
        List<Intent> bus = new ArrayList<>();
        Subscription s = onBus(bus);
        SubmitActivity a = Robolectric.buildActivity(SubmitActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), SubmitActivity.class).putExtra("problemEntity", entity)).setup().get();
        RecyclerView rows = tagRows(a);
        waitUntil(() -> rows.getChildCount() == 2);
        click(a.findViewById(R.id.tv_next));
        click(a.findViewById(R.id.tv_next));

        waitUntil(() -> sent("com.orange.note.update.problemV2") != null);
        BackendServer.Recorded r = sent("com.orange.note.update.problemV2");
        assertEquals("p9", r.params().get("problemId"));
        assertEquals("旧备注", r.params().get("remark"));
        // The remote picture URL is sent back unchanged rather than uploaded again.
        assertEquals("http://127.0.0.1:18080/files/p9.jpg", r.params().get("imgUrl"));
        waitUntil(a::isFinishing);
        s.unsubscribe();
        assertTrue(a.isFinishing());
        // Saving an edit posts EDIT_PROBLEM_SUCCESS on the bus before the screen closes.
        assertTrue(bus.stream().anyMatch(i -> "EDIT_PROBLEM_SUCCESS".equals(i.getAction())));
    }

    @Test
    public void matchingAnEditedPhotoProblemShowsTheMatchedQuestion() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p8.jpg");
        BitmapUtils.saveAsJpeg(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), picture.getPath());
        ProblemEntity entity = photoProblem("p8", picture.getPath());
        SubmitActivity a = Robolectric.buildActivity(SubmitActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), SubmitActivity.class).putExtra("problemEntity", entity)).setup().get();
        com.orange.note.common.widget.ProblemDetailView detail = a.findViewById(R.id.problem_detail);
        // Waits for the local picture to load before switching to the match tab.
        waitUntil(() -> detail.getImagePartOne() != null);
        click(a.findViewById(R.id.switch_match).findViewById(R.id.tv_select_second));

        // Matching uploads the picture to /upload/file/match, and the matched question is then
        // shown in htv_problem.
        waitUntil(() -> backend.requests().stream().anyMatch(r -> r.path().endsWith("/upload/file/match")));
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().endsWith("/upload/file/match")));
        View question = detail.findViewById(R.id.htv_problem);
        waitUntil(() -> question.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, question.getVisibility());
    }

    @Test
    public void aPhotoEntryWithoutProblemIdOrMatchIsSavedAsNew() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p7.jpg");
        BitmapUtils.saveAsJpeg(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), picture.getPath());
        // With a null problemId the photo entry goes through the submit service as a new problem,
        // and with no match no matchQuestionId is sent.
        ProblemEntity entity = photoProblem(null, picture.getPath());
        SubmitActivity a = Robolectric.buildActivity(SubmitActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), SubmitActivity.class).putExtra("problemEntity", entity)).setup().get();
        saveWithTheFirstPurpose(a);

        waitUntil(() -> sent("com.orange.note.submit.problemV2") != null);
        BackendServer.Recorded r = sent("com.orange.note.submit.problemV2");
        assertTrue(r != null);
        assertEquals(null, r.params().get("matchQuestionId"));
    }

    @Test
    public void aProblemOpenedOverAnotherStartsWithoutItsRemark() throws Exception {
        ProblemEntity first = photoProblem("p9", "http://127.0.0.1:18080/files/p9.jpg");
        first.remark = "旧备注";
        ActivityController<SubmitActivity> c = Robolectric.buildActivity(SubmitActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), SubmitActivity.class).putExtra("problemEntity", first)).setup();
        TextView remark = c.get().findViewById(R.id.tv_remark);
        waitUntil(() -> "旧备注".equals(remark.getText().toString()));

        // singleTask: Android hands the open screen the next problem
        ProblemEntity second = photoProblem("p10", "http://127.0.0.1:18080/files/p9.jpg");
        // pause, newIntent and resume deliver a second problem to the open screen; its remark
        // field must start empty instead of keeping the first problem's 旧备注.
        c.pause().newIntent(new Intent(RuntimeEnvironment.getApplication(), SubmitActivity.class)
            .putExtra("problemEntity", second)).resume();
        idle();
        assertEquals("", remark.getText().toString());
    }

    /**
     * Builds a photo problem with the given id, which may be null, and the given picture, which
     * may be a local path or a URL.
     */
    private static ProblemEntity photoProblem(String problemId, String imgUrl) {
        ProblemEntity entity = new ProblemEntity();
        entity.problemId = problemId;
        entity.problem_type = "photo";
        entity.imgUrl = imgUrl;
        return entity;
    }
}
