package com.orange.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.orange.note.AppTest;
import com.orange.note.home.ui.activity.PreviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The print preview (/home/preview, the page action "preview"): a PDF to download, or one the
 * server makes of the picked questions, fetched to this device and shown page by page.
 */
public class PreviewTest extends AppTest {

    private PreviewActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class).putExtras(extras);
        PreviewActivity a = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        ResourceTest.settle();
        ResourceTest.layout(a.getWindow().getDecorView());
        return a;
    }

    /**
     * The pages themselves are drawn by the platform's PDF renderer, whose native library the test
     * host does not have (it reports no pages); the file the screen would show is checked instead.
     */
    @Test
    public void downloadedPaperIsKeptForThePreview() throws Exception {
        PreviewActivity a = open(new Intent().putExtra("pdfUrl", "http://127.0.0.1:18080/download/paper-4101.pdf"));
        assertEquals("预览", a.getTitleBar().getTitleTV().getText().toString());
        assertEquals("打印", a.getTitleBar().getMenuTV().getText().toString());
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/download/paper-4101.pdf")));
        File pdf = new File(a.pdfFilePath);
        assertEquals("paper-4101.pdf", pdf.getName());
        assertEquals(new File("stubs/backend/files/paper-4101.pdf").length(), pdf.length());
        capture(a, "paper-preview");
    }

    @Test
    public void pickedQuestionsAreMadeIntoAPaper() throws Exception {
        open(new Intent().putIntegerArrayListExtra("questionIdList", new ArrayList<>(Arrays.asList(11, 12))));
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/teach/paper/download")
                && r.body().contains("\"questionIdList\":[11,12]")));
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/download/paper-4101.pdf")));
    }
}
