/*
 * Opens ProblemDetailActivity through ActionDispatcher with a page action whose userInfo carries
 * problemId 9001, then builds the screen from the recorded intent. The info page loads the detail,
 * and the tag page loads tags for grade 7. The title bar menu saves both, sending the collect
 * update and the tag set requests before the screen returns RESULT_OK. Two more tests call
 * ProblemViewModel.prepareAndUpload directly: one checks how image lists reach the update body,
 * the other that a stalled image upload ends as an error.
 */
package com.orange.note.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.orange.note.AppTest;
import com.orange.note.camera.http.model.ProblemDetailModel;
import com.orange.note.camera.ui.activity.ProblemDetailActivity;
import com.orange.note.camera.ui.activity.TagEditActivity;
import com.orange.note.camera.viewmodel.ProblemViewModel;
import com.orange.note.common.AppSettings;
import com.orange.note.common.action.ActionDispatcher;
import com.orange.note.common.http.model.ActionEntity;
import com.orange.note.common.widget.ProblemDetailInputView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.HashMap;

/**
 * A collected problem's detail (/camera/problem_detail, the server's "question.collect.detail"
 * action): its answer and remark on the info page, its tags on the tag page, a custom tag renamed,
 * and both pages saved.
 */
public class ProblemDetailTest extends AppTest {

    @Test
    public void detailShowsInfoAndTagsAndSavesBoth() throws Exception {
        AppSettings.putString("schoolYearId", "2024");
        // A plain Activity acts as the caller; requestCode 5 makes the dispatcher start the screen
        // for result, read back with getNextStartedActivityForResult.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ActionEntity action = new ActionEntity();
        action.type = "page";
        action.page = new ActionEntity.Page();
        action.page.type = "question.collect.detail";
        action.page.userInfo = new HashMap<>();
        action.page.userInfo.put("problemId", "9001");
        action.page.requestCode = 5;
        ActionDispatcher.execute(list, action);
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(ProblemDetailActivity.class.getName(), started.getComponent().getClassName());
        ProblemDetailActivity screen = Robolectric.buildActivity(ProblemDetailActivity.class, started).setup().get();

        // The remark view may not exist yet and is filled only after the detail loads, so the wait
        // checks both before reading it.
        TagEditTest.await(() -> screen.findViewById(R.id.remark_detail) != null
            && "课堂练习".equals(((ProblemDetailInputView) screen.findViewById(R.id.remark_detail)).getTextViewContent()));
        assertEquals("9001", TagEditTest.sent("/teacher-app/api/problem/student/collect/problem/detail").params().get("problemId"));
        assertEquals("4", ((ProblemDetailInputView) screen.findViewById(R.id.right_detail)).getTextViewContent());
        capture(screen, "camera-problem-detail-info");

        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(1);
        TagEditTest.await(() -> screen.findViewById(R.id.fragment) != null
            && ProblemTagTest.component(screen.findViewById(R.id.fragment), "customerIds") != null);
        assertEquals("7", TagEditTest.sent("/teacher-app/api/problem/detail/tag").params().get("gradeId"));
        View form = screen.findViewById(R.id.fragment);
        RecyclerView custom = ProblemTagTest.tags(form, "customerIds");
        // Clicking the second custom tag toggles it; the saved customerIds must afterwards be just
        // t8.
        click(custom.getChildAt(1));

        // a long press on a custom tag renames it through the tag editor
        custom.getChildAt(0).performLongClick();
        Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(TagEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("t7", edit.getStringExtra("tagId"));
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("tagValue", "常错"));
        assertEquals("常错", ProblemTagTest.tag(ProblemTagTest.tags(form, "customerIds"), 0));

        click(screen.getTitleBar().getMenuLayout());
        // Saving sends two separate requests, so both must be recorded before either body is read.
        TagEditTest.await(() -> TagEditTest.sent("/teacher-app/api/problem/student/collect/update") != null
            && TagEditTest.sent("/teacher-app/api/problem/tag/set") != null);
        JSONObject updated = new JSONObject(TagEditTest.sent("/teacher-app/api/problem/student/collect/update").body());
        assertEquals("课堂练习", updated.getString("remark"));
        assertEquals(9001, updated.getInt("id"));
        java.util.Map<String, String> tags = TagEditTest.sent("/teacher-app/api/problem/tag/set").params();
        assertEquals("t8", tags.get("customerIds"));
        assertEquals("9001", tags.get("problemId"));
        assertEquals("301", tags.get("studentId"));
        assertEquals("2", tags.get("type"));
        // The result code is set only after the saves complete, so it is awaited on its own.
        TagEditTest.await(() -> shadowOf(screen).getResultCode() == Activity.RESULT_OK);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNotNull(TagEditTest.lastToast());
    }

    @Test
    public void eachImageGroupIsSavedInItsOwnField() throws Exception {
        // The problem images are a local file, while the answer list holds a URL; the update body
        // must keep that URL in its own studentAnswerUrlList field.
        ProblemDetailModel model = new ProblemDetailModel();
        model.setImgUrlList(Collections.singletonList(QuadrangleCropTest.photo("detail.jpg").getAbsolutePath()));
        model.setStudentAnswerUrlList(Collections.singletonList("http://img.example/answer.png"));
        new ProblemViewModel().prepareAndUpload(model);
        TagEditTest.await(() -> TagEditTest.sent("/teacher-app/api/problem/student/collect/update") != null);
        JSONObject updated = new JSONObject(TagEditTest.sent("/teacher-app/api/problem/student/collect/update").body());
        assertEquals("http://img.example/answer.png", updated.getJSONArray("studentAnswerUrlList").getString(0));
    }

    @Test
    public void anImageUploadThatTimesOutIsReportedAsAFailedSave() throws Exception {
        // hold leaves the image upload unanswered, so the view model must post a result carrying
        // an error rather than wait forever.
        backend.hold("/teacher-app/api/problem/student/collect/upload/image");
        ProblemDetailModel model = new ProblemDetailModel();
        model.setImgUrlList(Collections.singletonList(QuadrangleCropTest.photo("detail.jpg").getAbsolutePath()));
        ProblemViewModel viewModel = new ProblemViewModel();
        viewModel.prepareAndUpload(model);
        waitUntil(() -> viewModel.getUploadLiveData().getValue() != null);
        assertNotNull(viewModel.getUploadLiveData().getValue().getError());
    }
}
