/*
 * Runs the batch flow against the stub backend: the crop screen cuts problems from a page,
 * ImageSubmitter holds the batch list and the current request, and "save all" matches and submits
 * the rest. listener records each onFinished result in finished, so a test can wait for the upload
 * to end. cropBatch builds a one-page batch and fills the request as if its first problem were
 * confirmed; the failure test builds on it. The save-all test goes through the match and tag
 * screens and then counts backend requests by path.
 */
package com.orange.note.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.AppTest;
import com.orange.note.camera.http.model.CropProblemModel;
import com.orange.note.camera.http.model.GradeStudentTreeModel;
import com.orange.note.camera.http.model.ImageModel;
import com.orange.note.camera.picture.PhotoUrls;
import com.orange.note.camera.ui.activity.CropProblemActivity;
import com.orange.note.camera.ui.activity.MultiMatchProblemActivity;
import com.orange.note.camera.ui.activity.ProblemTagActivity;
import com.orange.note.camera.upload.ImageSubmitter;
import com.orange.note.common.AppSettings;
import com.orange.note.stub.backend.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** "Save all": every problem cut out of the batch is matched, tagged by the AI and submitted. */
public class SaveAllTest extends AppTest {

    /**
     * One entry per onFinished call; the failure test expects exactly one false.
     */
    private final List<Boolean> finished = new ArrayList<>();

    /**
     * Progress is ignored; only the final outcome matters to these tests.
     */
    private final ImageSubmitter.UploadListener listener = new ImageSubmitter.UploadListener() {
        @Override
        public void onProgress(int index) {
        }

        @Override
        public void onFinished(boolean success) {
            finished.add(success);
        }
    };

    private void cropBatch() throws Exception {
        File photo = QuadrangleCropTest.photo("saveall.jpg");
        CropProblemModel model = new CropProblemModel();
        // The same photo serves as both the original and the color image of the page.
        model.origUrl = photo.getAbsolutePath();
        model.colorUrl = photo.getAbsolutePath();
        ArrayList<CropProblemModel> list = new ArrayList<>();
        list.add(model);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropProblemActivity.class)
            .putParcelableArrayListExtra("cropProblemModelList", list);
        CropProblemActivity activity = Robolectric.buildActivity(CropProblemActivity.class, intent).setup().get();
        TextView info = activity.findViewById(R.id.tv_info);
        // Info text beginning with 找到 marks that detection has answered; confirm is pressed only
        // after that.
        waitUntil(() -> info.getText().toString().startsWith("找到"));
        click(activity.findViewById(R.id.iv_confirm));
        waitUntil(() -> activity.getImageList() != null);
        // the batch's problems are the ones "save all" sends
        assertEquals(activity.getImageList(), ImageSubmitter.INSTANCE.getImageList());

        // the first problem was confirmed on the match and student screens before "save all"
        ImageModel first = activity.getImageList().get(0);
        PhotoUrls urls = new PhotoUrls();
        // The card URL is the first problem's handRemovingUrl and the original is its originUrl.
        urls.setCardUrl0(first.handRemovingUrl);
        urls.setImageUrl0(first.originUrl);
        ImageSubmitter.UploadRequest request = ImageSubmitter.INSTANCE.getOrCreateRequest();
        request.fillBasicParams(new JSONObject(), urls);
        GradeStudentTreeModel student = new GradeStudentTreeModel();
        student.setValue("301");
        student.setParentValue("11");
        // Student 301 under class 11, as the student screen would have put it.
        request.putStudentIds(List.of(student));
        request.putExtraParams(java.util.Map.of("subjectId", "2", "knowledgeIdStrList", "k101"));
        // Dropping what cropping recorded means the counts taken by path afterwards see only the
        // upload's requests.
        backend.reset();
        // the knowledge forms the AI's subject and knowledge points pick from, as "save all" reads them
        backend.put("/teacher-app/api/problem/student/collect/tag", "[{\"checked\": true, \"inputList\": ["
            + "{\"name\": \"subjectId\", \"options\": [{\"value\": 2, \"checked\": true}]},"
            + "{\"name\": \"knowledgeIdStrList\", \"options\": [{\"value\": \"k101\", \"checked\": true}, {\"value\": \"k102\"}]}]}]");
    }

    private List<BackendServer.Recorded> sent(String path) {
        // Recorded requests are kept in arrival order and matched on the exact path.
        return backend.requests().stream().filter(r -> r.path().equals(path)).collect(Collectors.toList());
    }

    @Test
    public void savedAllFromTheSecondProblemSubmitsEachProblemOnce() throws Exception {
        AppSettings.putString("schoolYearId", "2024");
        // the server finds three problems on the captured page; the batch screen cuts them out
        backend.put("/teacher-app/api/problem/student/collect/upload/file", "{\"width\": 480, \"height\": 600, \"boxList\": ["
            + "{\"id\": 1, \"leftTop\": {\"x\": 0.1, \"y\": 0.1}, \"rightTop\": {\"x\": 0.9, \"y\": 0.1}, \"rightBottom\": {\"x\": 0.9, \"y\": 0.25}, \"leftBottom\": {\"x\": 0.1, \"y\": 0.25}},"
            + "{\"id\": 2, \"leftTop\": {\"x\": 0.1, \"y\": 0.35}, \"rightTop\": {\"x\": 0.9, \"y\": 0.35}, \"rightBottom\": {\"x\": 0.9, \"y\": 0.55}, \"leftBottom\": {\"x\": 0.1, \"y\": 0.55}},"
            + "{\"id\": 3, \"leftTop\": {\"x\": 0.1, \"y\": 0.65}, \"rightTop\": {\"x\": 0.9, \"y\": 0.65}, \"rightBottom\": {\"x\": 0.9, \"y\": 0.9}, \"leftBottom\": {\"x\": 0.1, \"y\": 0.9}}]}");
        // The three boxes cover 0.15, 0.20 and 0.25 of the page height, so the cut-out originals
        // differ in height; the end of the test relies on this to tell them apart.
        CropProblemModel page = new CropProblemModel();
        page.origUrl = QuadrangleCropTest.photo("saveall.jpg").getAbsolutePath();
        page.colorUrl = page.origUrl;
        CropProblemActivity crop = Robolectric.buildActivity(CropProblemActivity.class, new Intent(RuntimeEnvironment.getApplication(),
            CropProblemActivity.class).putParcelableArrayListExtra("cropProblemModelList", new ArrayList<>(List.of(page)))).setup().get();
        TextView info = crop.findViewById(R.id.tv_info);
        waitUntil(() -> info.getText().toString().startsWith("找到"));
        click(crop.findViewById(R.id.iv_confirm));
        // Confirming finishes the crop screen and starts the match screen, which is built from
        // that started intent.
        waitUntil(crop::isFinishing);
        MultiMatchProblemActivity screen = Robolectric.buildActivity(MultiMatchProblemActivity.class, shadowOf(crop).getNextStartedActivity()).setup().get();
        idle();
        List<ImageModel> batch = ImageSubmitter.INSTANCE.getImageList();
        assertEquals(3, batch.size());

        // the second problem is confirmed, its student chosen, and "save all" ticked on the tag page
        ((ViewPager) screen.findViewById(R.id.vp_problem)).setCurrentItem(1);
        idle();
        click(screen.findViewById(R.id.next_button));
        waitUntil(() -> ImageSubmitter.INSTANCE.getOrCreateRequest().getBitmap() != null);
        GradeStudentTreeModel student = new GradeStudentTreeModel();
        student.setValue("301");
        student.setParentValue("11");
        // The student screen's result is written straight into the request: student 301 in class
        // 11, grade 7.
        ImageSubmitter.INSTANCE.getOrCreateRequest().putStudentIds(List.of(student));
        ImageSubmitter.INSTANCE.getOrCreateRequest().setGradeId("7");
        ProblemTagActivity tags = TagEditTest.open(ProblemTagActivity.class, ARouter.getInstance().build("/camera/problem_tag"));
        TagEditTest.await(() -> tags.findViewById(R.id.tv_save).isEnabled());
        // Cleared after the tag screen has loaded, so its AI and form calls are not counted below.
        backend.reset();
        click(tags.findViewById(R.id.fl_one_check));
        click(tags.findViewById(R.id.tv_save));
        waitUntil(tags::isFinishing);

        // the other two are matched here; each of the three originals (told apart by their heights) is submitted once
        assertEquals(2, sent("/teacher-app/api/problem/student/collect/upload/file/match").size());
        List<Integer> submitted = new ArrayList<>();
        for (BackendServer.Recorded submit : sent("/teacher-app/api/problem/student/collect/submit")) {
            String url = new JSONObject(submit.body()).getJSONArray("originalUrl").getString(0);
            // The submitted original is downloaded from the stub server and only its height is
            // kept, as its identity.
            try (InputStream in = new URL(url).openStream()) {
                submitted.add(BitmapFactory.decodeStream(in).getHeight());
            }
        }
        List<Integer> originals = batch.stream().map(m -> BitmapFactory.decodeFile(m.originUrl).getHeight()).collect(Collectors.toList());
        // The confirmed second problem is submitted first; the sorted comparison then shows each
        // original appears exactly once.
        assertEquals(originals.get(1), submitted.get(0));
        assertEquals(originals.stream().sorted().collect(Collectors.toList()), submitted.stream().sorted().collect(Collectors.toList()));
    }

    @Test
    public void aFailedSubmitStopsTheBatch() throws Exception {
        cropBatch();
        // With the submit route gone, the first submit fails.
        backend.remove("/teacher-app/api/problem/student/collect/submit");
        ImageSubmitter.INSTANCE.startUpload(listener);
        waitUntil(() -> !finished.isEmpty());
        assertEquals(List.of(false), finished);
        // One attempt and then a single false, so the batch stops at its first failure.
        assertEquals(1, sent("/teacher-app/api/problem/student/collect/submit").size());
    }
}
