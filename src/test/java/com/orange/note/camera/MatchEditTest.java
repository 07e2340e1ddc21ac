/*
 * Opens XiaochengMatchEditActivity directly with an answer text and a PhotoUrls holding two
 * question pictures and one answer picture, where each card URL is paired with an origin URL. It
 * deletes the second question picture through its confirm dialog, changes the answer and saves
 * from the title bar menu. The returned intent must carry the new answer and a PhotoUrls with only
 * the first card left and the answer thumb kept.
 */
package com.orange.note.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.orange.note.AppTest;
import com.orange.note.camera.picture.PhotoUrls;
import com.orange.note.camera.ui.activity.XiaochengMatchEditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Editing a matched question's pictures and answer in the AI assistant
 * (/camera/xiaocheng_match_edit, opened from the original-picture page).
 */
public class MatchEditTest extends AppTest {

    @Test
    public void pictureIsDeletedAndAnswerEdited() throws Exception {
        // Card and image URLs are added in pairs so that index 0 and index 1 of each list line up;
        // the answer picture goes into the thumb list.
        PhotoUrls urls = new PhotoUrls();
        urls.addCardUrl("http://127.0.0.1:18080/files/q1.jpg");
        urls.addImageUrl("http://127.0.0.1:18080/files/q1-origin.jpg");
        urls.addCardUrl("http://127.0.0.1:18080/files/q2.jpg");
        urls.addImageUrl("http://127.0.0.1:18080/files/q2-origin.jpg");
        urls.addThumbUrl("http://127.0.0.1:18080/files/a1.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XiaochengMatchEditActivity.class)
            .putExtra("bitmapUrl", urls).putExtra("answerText", "x=2");
        XiaochengMatchEditActivity edit = Robolectric.buildActivity(XiaochengMatchEditActivity.class, intent).setup().get();
        idle();

        EditText answer = edit.findViewById(R.id.answer_detail).findViewById(R.id.edit_text);
        assertEquals("x=2", answer.getText().toString());
        capture(edit.getWindow().getDecorView(), "camera-xiaocheng-match-edit");
        // The second delete button removes the second card, so getCardUrl1 must come back null
        // while card 0 stays.
        click(edit.findViewById(R.id.problem_detail).findViewById(R.id.v_problem_delete2));
        // Deletion only happens once the dialog's confirm is pressed.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        answer.setText("x=3");
        // Saving goes through the title bar's menu layout, which finishes the screen with the
        // edited extras.
        click(edit.getTitleBar().getMenuLayout());

        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        Intent result = shadowOf(edit).getResultIntent();
        assertEquals("x=3", result.getStringExtra("answerText"));
        PhotoUrls edited = (PhotoUrls) result.getSerializableExtra("bitmapUrl");
        assertEquals("http://127.0.0.1:18080/files/q1.jpg", edited.getCardUrl0());
        assertNull(edited.getCardUrl1());
        assertEquals("http://127.0.0.1:18080/files/a1.jpg", edited.getThumbUrl0());
    }
}
