/*
 * Opens the eraser editor on a photo file with the hand-writing wipe mode stored, then checks the
 * editor's output and the stub backend's request log. In the success path the picture is uploaded
 * first, its URL is then sent to the removal service, and exactly one GET fetches a file whose
 * path ends that URL. In the failure path the removal answer points at a stub URL whose download
 * fails. The editor then reports it with a toast and leaves its output bitmap null.
 */
package com.orange.note.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.orange.note.AppTest;
import com.orange.note.camera.constant.ColourMode;
import com.orange.note.camera.ui.activity.PortHandleBitmapActivity;
import com.orange.note.camera.widget.PhotoEditView;
import com.orange.note.common.AppSettings;
import com.orange.note.stub.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

/** The eraser editor in hand-writing mode: the server removes the hand-writing from the picture. */
public class HandWritingRemovalTest extends AppTest {

    private PortHandleBitmapActivity open() throws Exception {
        // The mode is stored before the screen is built, so the editor opens in hand-writing
        // removal mode.
        AppSettings.putInt("pic_mode", ColourMode.WIPE_HAND_WRITE.code);
        File photo = QuadrangleCropTest.photo("handwriting.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PortHandleBitmapActivity.class)
            .putExtra("filePath", photo.getAbsolutePath());
        return Robolectric.buildActivity(PortHandleBitmapActivity.class, intent).setup().get();
    }

    @Test
    public void uploadedPictureComesBackCleared() throws Exception {
        PortHandleBitmapActivity activity = open();
        PhotoEditView editor = activity.findViewById(R.id.editor);
        // The output bitmap is set only after the upload, removal and download steps, so the test
        // waits for it.
        waitUntil(() -> editor.getOutputBitmap() != null);
        assertNotNull(editor.getOutputBitmap());
        assertEquals(640, editor.getOutputBitmap().getWidth());

        // Downloads are filtered out so the non-GET requests stay in sending order: the upload at
        // index 0 and the removal call at index 1.
        List<BackendServer.Recorded> sent = backend.requests().stream()
            .filter(r -> !r.method().equals("GET")).collect(Collectors.toList());
        // the picture goes up first; its server URL is then sent for removal
        assertEquals("/teacher-app/api/problem/student/collect/upload/image", sent.get(0).path());
        BackendServer.Recorded remove = sent.get(1);
        assertEquals("com.orange.note.image.hand.remove", remove.params().get("service"));
        String uploaded = remove.params().get("imgUrl");
        assertNotNull(uploaded);
        // and the cleared picture is downloaded from the URL the server answered
        assertEquals(1, backend.requests().stream()
            .filter(r -> r.method().equals("GET") && uploaded.endsWith(r.path())).count());
    }

    @Test
    public void clearedPictureThatCannotBeDownloadedIsReported() throws Exception {
        // The stub keys this answer by endpoint path plus "#" and service name; the returned URL
        // sits under the stub's base address, and downloading it fails.
        backend.put("/api/getJsonResult.do#com.orange.note.image.hand.remove",
            "{\"handRemoveImgUrl\": \"" + backend.baseUrl() + "files/999/gone.jpg\"}");
        PortHandleBitmapActivity activity = open();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        // The toast uses a custom view, so its message is read from that view's tv_text.
        android.widget.TextView text = ShadowToast.getLatestToast().getView().findViewById(com.orange.note.common.R.id.tv_text);
        assertEquals("图片下载失败，请稍后重试", text.getText().toString());
        assertNull(((PhotoEditView) activity.findViewById(R.id.editor)).getOutputBitmap());
    }
}
