package com.orange.note.home.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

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
    public void offlineVersionAsksForTheCoursewareResources() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmartClassActivity.class)
                .putExtra("classId", 11).putExtra("type", 1).putExtra("coursewareId", 4101).putExtra("chapterId", 0);
        SmartClassActivity a = Robolectric.buildActivity(SmartClassActivity.class, intent).setup().get();
        click(a.findViewById(R.id.iv_offline));
        BackendServer.Recorded r = await("/teacher-app/api/export/share/getOfflineResource");
        assertNotNull(r);
        assertEquals("0", r.params().get("type"));
        assertEquals("4101", r.params().get("coursewareId"));
        assertEquals("11", r.params().get("classId"));
        // chapterId 0 means "not given": it is left out of the form
        assertFalse(r.params().containsKey("chapterId"));
        capture(a, "smart-class");
    }
}
