/*
 * Fills the shared ImageSubmitter request as the earlier capture and student steps would, opens
 * the tag screen, and checks each backend call it makes. The screen first calls the AI endpoint
 * with the question id and image, then asks for the tag form with the AI's subject and knowledge
 * point, and finally submits. The helpers find a server-named form component by the view tag
 * stored under module_layout_string_key, and lay out its tag list so its children exist. The test
 * waits for save to be enabled as the sign the form has loaded, picks a custom tag and a chapter,
 * then saves.
 */
package com.orange.note.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.AppTest;
import com.orange.note.camera.picture.PhotoUrls;
import com.orange.note.camera.ui.activity.ProblemTagActivity;
import com.orange.note.camera.ui.activity.SelectChapterTagActivity;
import com.orange.note.camera.upload.ImageSubmitter;
import com.orange.note.common.AppSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;

/**
 * Tagging a problem before it is saved (/camera/problem_tag): the AI's subject and knowledge
 * points pick the server's tag form, the chapter picker adds knowledge points, a custom tag is
 * chosen, and the problem is submitted with its students and tags.
 */
public class ProblemTagTest extends AppTest {

    /** The form component the server named, as the screen finds it. */
    static ViewGroup component(View form, String name) {
        // Only the direct children of the form's linearLayout are searched; the first one whose
        // tag equals name wins, and null is returned when none matches or the layout is absent.
        ViewGroup list = form.findViewById(R.id.linearLayout);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (name.equals(list.getChildAt(i).getTag(R.string.module_layout_string_key))) {
                return (ViewGroup) list.getChildAt(i);
            }
        }
        return null;
    }

    static RecyclerView tags(View form, String name) {
        // The component is not null-checked, so an unknown name fails here with a
        // NullPointerException.
        RecyclerView tags = component(form, name).findViewById(R.id.recyclerView);
        // Zero measure specs plus a fixed 1000x2000 layout make the RecyclerView bind its rows
        // without a real window.
        tags.measure(0, 0);
        tags.layout(0, 0, 1000, 2000);
        return tags;
    }

    static String tag(RecyclerView tags, int i) {
        // i is a child index, which matches the adapter position only while the list is
        // unscrolled.
        return ((TextView) tags.getChildAt(i).findViewById(R.id.tv_tag)).getText().toString();
    }

    @Test
    public void problemIsTaggedAndSubmitted() throws Exception {
        AppSettings.putString("schoolYearId", "2024");
        // Reset first so the request holds only what follows: question 7101, student s1, grade 7,
        // and one card URL plus one original URL.
        ImageSubmitter.INSTANCE.reset();
        ImageSubmitter.UploadRequest request = ImageSubmitter.INSTANCE.getOrCreateRequest();
        request.getParams().put("questionId", "7101").put("studentIdList", new JSONArray().put("s1"));
        request.setGradeId("7");
        request.setImgUrl("http://127.0.0.1:18080/files/q1.jpg");
        PhotoUrls photos = new PhotoUrls();
        photos.addCardUrl("http://127.0.0.1:18080/files/q1.jpg");
        photos.addImageUrl("http://127.0.0.1:18080/files/q1-origin.jpg");
        request.setBitmap(photos);

        ProblemTagActivity screen = TagEditTest.open(ProblemTagActivity.class, ARouter.getInstance().build("/camera/problem_tag"));
        // Save turns enabled only after the screen has loaded, which is when the AI and form
        // requests below have been recorded.
        TagEditTest.await(() -> screen.findViewById(R.id.tv_save).isEnabled());
        assertEquals("7101", TagEditTest.sent("/teacher-app/api/problem/student/collect/ai").params().get("questionId"));
        assertEquals("http://127.0.0.1:18080/files/q1.jpg", TagEditTest.sent("/teacher-app/api/problem/student/collect/ai").params().get("imgUrl"));
        // the AI's answer (subject 2, knowledge point k11) asks for the form that fits it
        JSONObject formAsked = new JSONObject(TagEditTest.sent("/teacher-app/api/problem/student/collect/tag").body());
        assertEquals("2", formAsked.getString("subjectId"));
        assertEquals("k11", formAsked.getJSONArray("knowledgeIdStrList").getString(0));

        View form = screen.findViewById(R.id.frame);
        RecyclerView custom = tags(form, "customerTagIds");
        assertEquals("重点", tag(custom, 1));
        // Row 1 of the custom tags is the one later submitted as t8.
        click(custom.getChildAt(1));

        // the chapter field opens the chapter picker, whose sections come back as knowledge points
        RecyclerView chapter = tags(form, "sectionId");
        // The last child of the chapter component is the entry that opens the chapter picker.
        click(chapter.getChildAt(chapter.getChildCount() - 1));
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SelectChapterTagActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("2", pick.getStringExtra("subjectId"));
        HashMap<String, String> chosen = new HashMap<>();
        chosen.put("c12", "1.2 有理数的加法");
        // receiveResult delivers onActivityResult as the picker would: resultMap maps section id
        // c12 to its title, the title is shown as a knowledge point and the id is what is
        // submitted.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("resultMap", chosen)
            .putExtra("editionId", "1").putExtra("knowledgeType", "knowledgeTree"));
        RecyclerView points = tags(form, "knowledgePointList");
        assertEquals("1.2 有理数的加法", tag(points, 0));
        capture(screen, "camera-problem-tag");

        click(screen.findViewById(R.id.tv_save));
        // Saving sends the submit and then finishes the screen with RESULT_OK.
        TagEditTest.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JSONObject saved = new JSONObject(TagEditTest.sent("/teacher-app/api/problem/student/collect/submit").body());
        // Each field traces back to its source: t8 from the custom tag, c12 and edition 1 from the
        // picker result, grade 7 and s1 from the prepared request, and imgUrl from the card URL.
        assertEquals("t8", saved.getString("customerTagIds"));
        assertEquals("c12", saved.getString("knowledgePointList"));
        assertEquals("1", saved.getString("editionId"));
        assertEquals("7", saved.getString("gradeId"));
        assertEquals("s1", saved.getJSONArray("studentIdList").getString(0));
        assertEquals("http://127.0.0.1:18080/files/q1.jpg", saved.getJSONArray("imgUrl").getString(0));
        assertTrue(saved.getJSONArray("originalUrl").length() == 1);
    }
}
