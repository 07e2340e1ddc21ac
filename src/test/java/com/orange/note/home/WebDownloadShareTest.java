package com.orange.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.orange.note.common.util.FileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * downloadFileAndShare: the file the page names is downloaded into the documents folder and offered
 * to other apps; the page is told. The documents folder is fixed once per process (FileUtils), while
 * the test host gives each test its own data folder: this test runs in a sandbox of its own (the
 * graphics mode is its key) so that the folder is this test's, as it is on a phone.
 */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class WebDownloadShareTest extends WebBridgeHost {

    @Test
    public void downloadedFileIsSharedAndThePageTold() throws Exception {
        open();
        send("downloadFileAndShare", new JSONObject().put("url", "http://127.0.0.1:18080/download/B2-PEN-V1.3.0.zip")
                .put("fileName", "firmware.zip"), "cb4");
        String answer = reply("cb4");
        assertNotNull(web.getLastLoadedUrl(), answer);
        assertTrue(answer, answer.contains("\"status\":true"));
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(new File("stubs/backend/files/B2-PEN-V1.3.0.zip").length(), new File(FileUtils.getDocPath("firmware.zip")).length());
    }
}
