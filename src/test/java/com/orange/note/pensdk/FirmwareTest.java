/*
 * Tests the pen firmware check and the firmware download against the backend. Answer and Download
 * turn the callbacks into latches, so each test can block up to 10 seconds and then read what
 * arrived. check builds the JSON body with the current version and MAC, calls checkFirmware and
 * waits for either callback. The failure tests point the static baseUrl or firmwareCheckPath
 * somewhere unusable and restore it in finally, because these fields are shared by every later
 * test.
 */
package com.orange.note.pensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalrilor.bpen.common.DownLoadUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orange.note.AppTest;
import com.orange.note.stub.backend.BackendServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import firmware.FirmwareCallback;
import firmware.FirmwareChecker;

/**
 * The pen firmware check (FirmwareChecker, asked as the pen drivers ask it) against the maker's
 * firmware service on the backend stand-in, and the firmware download (DownLoadUtils).
 */
public class FirmwareTest extends AppTest {

    /**
     * Whichever callback runs stores its JSON and releases the latch. A reply carrying an error
     * code such as 400 still arrives through onSuccess, so that case is read from success.
     */
    private static final class Answer implements FirmwareCallback {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<JsonObject> success = new AtomicReference<>();
        final AtomicReference<JsonObject> failure = new AtomicReference<>();

        @Override
        public void onSuccess(JsonObject result) {
            success.set(result);
            done.countDown();
        }

        @Override
        public void onFailure(JsonObject result) {
            failure.set(result);
            done.countDown();
        }
    }

    /**
     * ok is null until a callback has run, then true or false. The progress list and the volatile
     * flag tolerate callbacks made from any thread.
     */
    private static final class Download implements DownLoadUtils.DownloadListener {
        final CountDownLatch done = new CountDownLatch(1);
        final List<Integer> progress = new CopyOnWriteArrayList<>();
        volatile Boolean ok;

        @Override
        public void onSuccess() {
            ok = true;
            done.countDown();
        }

        @Override
        public void onFailure() {
            ok = false;
            done.countDown();
        }

        @Override
        public void onProgress(int p) {
            progress.add(p);
        }
    }

    /**
     * Fails the test if neither callback arrives within 10 seconds; otherwise returns the answer
     * for the caller to inspect.
     */
    private static Answer check(String version, String mac) throws InterruptedException {
        JsonObject pen = new JsonObject();
        pen.addProperty("curFirmwareVersion", version);
        pen.addProperty("mac", mac);
        Answer answer = new Answer();
        FirmwareChecker.checkFirmware(pen, answer);
        assertTrue(answer.done.await(10, TimeUnit.SECONDS));
        return answer;
    }

    @Test
    public void findsNewerFirmwareAndDownloadsItWithProgress() throws Exception {
        Answer answer = check("B2-PEN-V1.2.0", "C0:20:00:00:00:01");
        BackendServer.Recorded request = backend.lastRequest();
        assertEquals("/PenService/API/v1/firmwareCheck", request.path());
        assertEquals("C0:20:00:00:00:01", request.params().get("mac"));
        assertEquals("B2-PEN-V1.2.0", request.params().get("curFirmwareVersion"));
        JsonObject reply = answer.success.get();
        assertEquals("200", reply.get("code").getAsString());
        // The response field holds JSON as a string, so it is parsed a second time to read the
        // newest version and the file URL.
        JsonObject firmware = JsonParser.parseString(reply.get("response").getAsString()).getAsJsonObject();
        assertEquals("B2-PEN-V1.3.0", firmware.get("newstFirmware").getAsString());
        String url = firmware.get("fileurl").getAsString();

        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bpendemo");
        Download download = new Download();
        // ".zip" is passed as the file name, so the file is saved as dir/.zip.
        DownLoadUtils.get().download(url, dir.getPath(), ".zip", true, download);
        assertTrue(download.done.await(10, TimeUnit.SECONDS));
        assertTrue(download.ok);
        assertFalse(download.progress.isEmpty());
        // Progress must be reported at least once, and the last value reported must be 100.
        assertEquals(100, (int) download.progress.get(download.progress.size() - 1));
        File saved = new File(dir, ".zip");
        assertTrue(saved.isFile());
        // The saved file has to match byte for byte the archive kept in stubs/backend/files.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File("stubs/backend/files/B2-PEN-V1.3.0.zip").toPath()),
            Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void aCheckWithoutThePensMacIsRefused() throws Exception {
        // An empty MAC gets the code "400", delivered through onSuccess and not onFailure.
        Answer answer = check("B2-PEN-V1.2.0", "");
        assertEquals("400", answer.success.get().get("code").getAsString());
    }

    @Test
    public void anUnreachableServerIsReportedAsAFailedRequest() throws Exception {
        // Nothing answers on port 1, so the request fails and onFailure must carry returncode -2.
        FirmwareChecker.baseUrl = "http://127.0.0.1:1";
        try {
            Answer answer = check("B2-PEN-V1.2.0", "C0:20:00:00:00:01");
            assertNotNull(answer.failure.get());
            assertEquals(-2, answer.failure.get().get("returncode").getAsInt());
        } finally {
            // The field is set back to null in finally, so later tests are not sent to the dead
            // port even when an assertion fails.
            FirmwareChecker.baseUrl = null;
        }
    }

    @Test
    public void aMissingFirmwareFileFailsTheDownloadAndLeavesNoFile() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bpendemo");
        Download download = new Download();
        // The missing file makes the download fail, and no partial file may be left under the name
        // ".bin".
        DownLoadUtils.get().download("http://127.0.0.1:18080/download/missing.zip", dir.getPath(), ".bin", true, download);
        assertTrue(download.done.await(10, TimeUnit.SECONDS));
        assertFalse(download.ok);
        assertFalse(new File(dir, ".bin").exists());
    }

    @Test
    public void aReplyThatIsNotJsonIsReportedAsAFailedRequest() throws Exception {
        // The old path is kept so finally can restore it; a reply that is not JSON must fail with
        // the same returncode -2 as a server that cannot be reached.
        String path = FirmwareChecker.firmwareCheckPath;
        FirmwareChecker.firmwareCheckPath = "/download/missing.zip"; // stand-in answers 404, empty body
        try {
            Answer answer = check("B2-PEN-V1.2.0", "C0:20:00:00:00:01");
            assertNotNull(answer.failure.get());
            assertEquals(-2, answer.failure.get().get("returncode").getAsInt());
        } finally {
            FirmwareChecker.firmwareCheckPath = path;
        }
    }
}
