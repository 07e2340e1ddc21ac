/*
 * Drives ProblemListVM's polling of print task t-55 against the test backend. poll() builds the
 * view model on a Robolectric host and collects every downloadResult emission, while polls()
 * counts the queryFinish requests the backend recorded. The first test lets polls go unanswered,
 * then sets a finished reply and compares the downloaded file with the backend's copy. The second
 * test advances the main looper's clock past the time limit.
 */
package com.orange.note.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.orange.note.AppTest;
import com.orange.note.common.arch.Resource;
import com.orange.note.problem.vm.ProblemListVM;
import com.orange.note.stub.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A print job of the problem list (the H5 page's pollingAndDownload action runs ProblemListVM on
 * its web screen): polled every 2 s until its Word document is ready, then downloaded; 30 s
 * without it is a timeout.
 */
public class PrintJobTest extends AppTest {

    /**
     * Backend key in the form of a path, then "#", then a service name; putting a reply under it
     * changes what every later queryFinish call receives.
     */
    private static final String FINISH = "/api/getJsonResult.do#com.orange.note.teacher.print.queryFinish";

    /**
     * Asserts that each queryFinish request carries taskId t-55, so a poll for any other task
     * fails the test instead of being counted.
     */
    private static long polls() {
        long n = 0;
        for (BackendServer.Recorded r : backend.requests()) {
            if ("com.orange.note.teacher.print.queryFinish".equals(r.params().get("service"))) {
                assertEquals("t-55", r.params().get("taskId"));
                n++;
            }
        }
        return n;
    }

    /**
     * The one-element array hands the view model back to the caller. The host is fully set up, so
     * as lifecycle owner it is started and LiveData delivers to the observer.
     */
    private List<Resource<String>> poll(ProblemListVM[] vm) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        vm[0] = ViewModelProviders.of(host).get(ProblemListVM.class);
        List<Resource<String>> results = new ArrayList<>();
        vm[0].downloadResult.observe(host, results::add);
        vm[0].startPolling("t-55");
        return results;
    }

    @Test
    public void aPrintJobIsPolledUntilItsDocumentIsReady() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        List<Resource<String>> results = poll(new ProblemListVM[1]);
        // Two polls with no result show that an unfinished reply keeps the polling going without
        // emitting anything.
        waitUntil(() -> polls() >= 2);
        assertTrue(results.isEmpty());
        backend.put(FINISH, "{\"finish\":true,\"wordUrl\":\"/download/problems-t55.docx\"}");
        waitUntil(() -> !results.isEmpty());
        assertNull(results.get(0).getError());
        File doc = new File(results.get(0).getData());
        assertEquals("problems-t55.docx", doc.getName());
        assertEquals(new String(Files.readAllBytes(new File("stubs/backend/files/problems-t55.docx").toPath())),
            new String(Files.readAllBytes(doc.toPath())));
    }

    @Test
    public void aJobNotReadyIn30SecondsTimesOut() throws Exception {
        List<Resource<String>> results = poll(new ProblemListVM[1]);
        waitUntil(() -> polls() >= 1);
        // Moves the looper clock 31 s, one second past the 30 s limit, without waiting in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitUntil(() -> !results.isEmpty());
        assertEquals("下载超时", results.get(0).getError().getMessage());
    }
}
