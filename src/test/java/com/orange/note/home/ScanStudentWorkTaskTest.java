/*
 * Feeds a decoded code to the student work task scanner and checks what it opens. The detect path
 * is given a studentworktask reply, and the page then launched is WebActivity with the configured
 * base URL followed by the reply's value. For a code that is not a work task, every recorded
 * launch is drained and none may name a component.
 */
package com.orange.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.orange.note.AppTest;
import com.orange.note.common.settings.ApolloSettings;
import com.orange.note.home.ui.activity.ScanStudentWorkTaskActivity;
import com.orange.note.home.ui.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * Scanning a student work task's code (/home/scan_code_student_work_task): the server says what the
 * code is, and a work task opens its web page. The scanner is fed a decoded code, as the camera is a
 * device.
 */
public class ScanStudentWorkTaskTest extends AppTest {

    @Test
    public void workTaskCodeOpensItsPage() throws Exception {
        // The base ends in id=, so appending the value 88 yields the full task URL asserted below.
        ApolloSettings.INSTANCE.putAll(Map.of("page.workTask.h5.url", "http://127.0.0.1:18080/h5/task.html?id="));
        backend.put("/teacher-app/api/common/code/detect.htm", "{\"type\": \"studentworktask\", \"value\": \"88\"}");
        ScanStudentWorkTaskActivity a = Robolectric.buildActivity(ScanStudentWorkTaskActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScanStudentWorkTaskActivity.class)).setup().get();
        ScanCodeBindWorkBookToolTest.scan(a, R.id.barcode_scanner_qrcode, "https://code.example/t/88");
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/common/code/detect.htm")
                && "https://code.example/t/88".equals(r.params().get("content"))));
        // nextStarted waits up to about two seconds; a null here would make getComponent throw
        // instead of failing an assertion.
        Intent page = ResourceTest.nextStarted();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/h5/task.html?id=88", page.getStringExtra("url"));
    }

    @Test
    public void otherCodeOpensNothing() throws Exception {
        ScanStudentWorkTaskActivity a = Robolectric.buildActivity(ScanStudentWorkTaskActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScanStudentWorkTaskActivity.class)).setup().get();
        ScanCodeBindWorkBookToolTest.scan(a, R.id.barcode_scanner_qrcode, "https://code.example/s/7001");
        // Each call consumes one recorded intent, so the loop checks every launch made during the
        // scan and stops at the first null.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // only the camera permission request
            assertEquals(null, i.getComponent());
        }
    }
}
