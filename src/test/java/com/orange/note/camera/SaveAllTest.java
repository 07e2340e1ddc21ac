package com.orange.note.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.orange.note.AppTest;
import com.orange.note.camera.http.model.CropProblemModel;
import com.orange.note.camera.http.model.GradeStudentTreeModel;
import com.orange.note.camera.http.model.ImageModel;
import com.orange.note.camera.picture.PhotoUrls;
import com.orange.note.camera.ui.activity.CropProblemActivity;
import com.orange.note.camera.upload.ImageSubmitter;
import com.orange.note.stub.backend.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** "Save all": every problem cut out of the batch is matched, tagged by the AI and submitted. */
public class SaveAllTest extends AppTest {

    private final List<Boolean> finished = new ArrayList<>();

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
        model.origUrl = photo.getAbsolutePath();
        model.colorUrl = photo.getAbsolutePath();
        ArrayList<CropProblemModel> list = new ArrayList<>();
        list.add(model);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropProblemActivity.class)
            .putParcelableArrayListExtra("cropProblemModelList", list);
        CropProblemActivity activity = Robolectric.buildActivity(CropProblemActivity.class, intent).setup().get();
        TextView info = activity.findViewById(R.id.tv_info);
        waitUntil(() -> info.getText().toString().startsWith("找到"));
        click(activity.findViewById(R.id.iv_confirm));
        waitUntil(() -> activity.getImageList() != null);
        // the batch's problems are the ones "save all" sends
        assertEquals(activity.getImageList(), ImageSubmitter.INSTANCE.getImageList());

        // the first problem was confirmed on the match and student screens before "save all"
        ImageModel first = activity.getImageList().get(0);
        PhotoUrls urls = new PhotoUrls();
        urls.setCardUrl0(first.handRemovingUrl);
        urls.setImageUrl0(first.originUrl);
        ImageSubmitter.UploadRequest request = ImageSubmitter.INSTANCE.getOrCreateRequest();
        request.fillBasicParams(new JSONObject(), urls);
        GradeStudentTreeModel student = new GradeStudentTreeModel();
        student.setValue("301");
        student.setParentValue("11");
        request.putStudentIds(List.of(student));
        request.putExtraParams(java.util.Map.of("subjectId", "2", "knowledgeIdStrList", "k101"));
        backend.reset();
        // the knowledge forms the AI's subject and knowledge points pick from, as "save all" reads them
        backend.put("/teacher-app/api/problem/student/collect/tag", "[{\"checked\": true, \"inputList\": ["
            + "{\"name\": \"subjectId\", \"options\": [{\"value\": 2, \"checked\": true}]},"
            + "{\"name\": \"knowledgeIdStrList\", \"options\": [{\"value\": \"k101\", \"checked\": true}, {\"value\": \"k102\"}]}]}]");
    }

    private List<BackendServer.Recorded> sent(String path) {
        return backend.requests().stream().filter(r -> r.path().equals(path)).collect(Collectors.toList());
    }

    @Test
    public void everyProblemOfTheBatchIsSubmitted() throws Exception {
        cropBatch();
        ImageSubmitter.INSTANCE.startUpload(listener);
        waitUntil(() -> !finished.isEmpty());
        assertEquals(List.of(true), finished);

        // the second problem is matched and tagged by the AI here; the first was on its screens
        assertEquals(1, sent("/teacher-app/api/problem/student/collect/upload/file/match").size());
        assertEquals(1, sent("/teacher-app/api/problem/student/collect/ai").size());
        List<BackendServer.Recorded> submits = sent("/teacher-app/api/problem/student/collect/submit");
        assertEquals(2, submits.size());
        // each problem: its cleaned and original pictures uploaded, their URLs sent with the AI's tags
        assertEquals(4, sent("/teacher-app/api/problem/student/collect/upload/image").size());
        for (BackendServer.Recorded submit : submits) {
            JSONObject body = new JSONObject(submit.body());
            assertEquals("2", body.getString("subjectId"));
            assertEquals("k101", body.getString("knowledgeIdStrList"));
            assertEquals("301", body.getJSONArray("studentIdList").getString(0));
            assertTrue(body.getJSONArray("imgUrl").getString(0).startsWith(backend.baseUrl() + "files/"));
            assertTrue(body.getJSONArray("originalUrl").getString(0).startsWith(backend.baseUrl() + "files/"));
        }
    }

    @Test
    public void aFailedSubmitStopsTheBatch() throws Exception {
        cropBatch();
        backend.remove("/teacher-app/api/problem/student/collect/submit");
        ImageSubmitter.INSTANCE.startUpload(listener);
        waitUntil(() -> !finished.isEmpty());
        assertEquals(List.of(false), finished);
        assertEquals(1, sent("/teacher-app/api/problem/student/collect/submit").size());
    }
}
