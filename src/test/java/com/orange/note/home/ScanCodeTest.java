/*
 * Opens the scan screen with an optional paramJson and a sourceFrom extra, feeds it a decoded code
 * through the shared scan helper, and checks the request sent, the toast and whether the screen
 * finished. Without paramJson the code goes to the detect path, and a courseware reply opens that
 * courseware's page. With paramJson the raw code is posted to the class-screen path together with
 * both extras, and the screen reports success and closes.
 */
package com.orange.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.orange.note.AppTest;
import com.orange.note.home.ui.activity.ScanCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/**
 * 扫一扫 (/home/scan_code, extras paramJson and sourceFrom): a scanned courseware code opens its page;
 * with a courseware to project, the scanned class-screen code receives it. The camera is a device:
 * the scanner view is handed the decoded text.
 */
public class ScanCodeTest extends AppTest {

    private ScanCodeActivity open(String paramJson, int sourceFrom) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanCodeActivity.class).putExtra("sourceFrom", sourceFrom);
        // paramJson is added only when given, so the plain scan case carries no such extra at all
        // rather than an empty one.
        if (paramJson != null) intent.putExtra("paramJson", paramJson);
        return Robolectric.buildActivity(ScanCodeActivity.class, intent).setup().get();
    }

    private static void coursewarePageOpened(Activity a) throws InterruptedException {
        // The id 5101 comes from the detect reply's value, not from the scanned URL, and after
        // routing the scanner finishes itself.
        assertEquals(5101, routedTo(com.orange.note.home.ui.activity.CoursewareDetailActivity.class).getIntExtra("coursewareId", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void coursewareCodeOpensItsPage() throws Exception {
        backend.put("/teacher-app/api/common/code/detect.htm", "{\"type\": \"courseware\", \"value\": \"5101\"}");
        ScanCodeActivity a = open(null, 0);
        capture(a, "scan-code");
        ScanCodeBindWorkBookToolTest.scan(a, R.id.barcode_scanner, "https://code.example/c/5101");
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/common/code/detect.htm")
                && "https://code.example/c/5101".equals(r.params().get("content"))));
        coursewarePageOpened(a);
    }

    @Test
    public void otherCodeIsNotOpened() throws Exception {
        ScanCodeActivity a = open(null, 0);
        // No courseware reply is put for this scan, so the student code is not recognised: a toast
        // appears and the scanner stays open for another try.
        ScanCodeBindWorkBookToolTest.scan(a, R.id.barcode_scanner, "https://code.example/s/7001");
        assertEquals("无法识别的二维码", LayingCodeWorkbookBindTest.toast());
        assertTrue(!a.isFinishing());
    }

    @Test
    public void classScreenCodeReceivesProjectedCourseware() throws Exception {
        ScanCodeActivity a = open("{\"coursewareId\":5101}", 1);
        // In projection mode the code is plain text and is sent unchanged as qrCode, with
        // paramJson passed through verbatim and sourceFrom sent as the string 1.
        ScanCodeBindWorkBookToolTest.scan(a, R.id.barcode_scanner, "screen-login-4711");
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/login/class/app/scan/qrCode")
                && "screen-login-4711".equals(r.params().get("qrCode")) && "{\"coursewareId\":5101}".equals(r.params().get("paramJson"))
                && "1".equals(r.params().get("sourceFrom"))));
        assertEquals("投屏成功", LayingCodeWorkbookBindTest.toast());
        assertTrue(a.isFinishing());
    }
}
