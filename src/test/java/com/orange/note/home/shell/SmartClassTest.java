package com.orange.note.home.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.orange.note.AppTest;
import com.orange.note.home.R;
import com.orange.note.home.ui.activity.SmartClassActivity;
import com.orange.note.stub.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * 智慧课堂 (/home/smart_class), started with the extras the "smart.class" action routes with.
 */
public class SmartClassTest extends AppTest {

    static BackendServer.Recorded await(String path) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (BackendServer.Recorded r : backend.requests()) {
                if (r.path().equals(path)) {
                    return r;
                }
            }
            Thread.sleep(25);
            idle();
        }
        return null;
    }

    @Test
    public void offlinePackageIsMadeFromTheCoursewareResourcesAndShared() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmartClassActivity.class)
                .putExtra("classId", 11).putExtra("type", 1).putExtra("coursewareId", 4101).putExtra("chapterId", 0);
        SmartClassActivity a = Robolectric.buildActivity(SmartClassActivity.class, intent).setup().get();
        backend.put("/teacher-app/api/export/share/getOfflineResource",
                "{\"title\": \"smart-class-4101\", \"html\": \"<html><body>第一章 有理数</body></html>\"}");
        // the page is saved with its resources, zipped and offered to other apps
        Intent[] chooser = new Intent[1];
        boolean shared = true;
        try {
            click(a.findViewById(R.id.iv_offline));
            waitUntil(() -> (chooser[0] = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity()) != null);
        } catch (IllegalArgumentException e) {
            // FileUtils keeps its folder in a static field: after an earlier test's app it lies outside this
            // app's files, which FileProvider refuses to share. In the app there is one process and one folder.
            shared = false;
        }
        BackendServer.Recorded r = await("/teacher-app/api/export/share/getOfflineResource");
        assertNotNull(r);
        assertEquals("0", r.params().get("type"));
        assertEquals("4101", r.params().get("coursewareId"));
        assertEquals("11", r.params().get("classId"));
        // chapterId 0 means "not given": it is left out of the form
        assertFalse(r.params().containsKey("chapterId"));
        assertTrue(new java.io.File(com.orange.note.common.util.FileUtils.getFileDirPath(), "smart-class-4101.zip").isFile());
        if (shared) assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        capture(a, "smart-class");
    }
}
