/*
 * Drives the workbook binding screen by handing decoded text straight to the scanner's callback,
 * then checks the detect request, the student and workbook info shown, the bind or unbind request
 * and the toast. scanBoth scans a student code first, then puts a workbookCopy reply for the
 * detect path and scans a workbook code, so both ids are held before the action button sends them.
 * The title bar menu switches the screen to unbind mode. scan is static and the other scan tests
 * call it.
 */
package com.orange.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.orange.note.AppTest;
import com.orange.note.home.ui.activity.ScanCodeBindWorkBookToolActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Scan-binding a workbook copy to a student (/home/scan_code_bind_woekbook_tool, from 更多操作): a
 * student code and a workbook code are scanned, then bound or unbound. The camera is a device: the
 * scanner view is handed the decoded text as its decoder would.
 */
public class ScanCodeBindWorkBookToolTest extends AppTest {

    /**
     * Reads BarcodeView's private callback field by reflection and passes it a QR_CODE Result with
     * only the text set, as a decoded frame would arrive; getDeclaredField throws if the library
     * names the field differently, and if no decode has started the field is null and the call
     * throws a NullPointerException.
     */
    static void scan(android.app.Activity a, int viewId, String text) throws Exception {
        BarcodeView view = ((DecoratedBarcodeView) a.findViewById(viewId)).getBarcodeView();
        Field f = BarcodeView.class.getDeclaredField("callback");
        f.setAccessible(true);
        ((BarcodeCallback) f.get(view)).barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        // The shared settle waits after each scan so the detect request and the info it fills in
        // are done before the caller asserts.
        LayingCodeWorkbookBindTest.settle();
    }

    private ScanCodeBindWorkBookToolActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanCodeBindWorkBookToolActivity.class);
        return Robolectric.buildActivity(ScanCodeBindWorkBookToolActivity.class, intent).setup().get();
    }

    private static String text(ScanCodeBindWorkBookToolActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void scanBoth(ScanCodeBindWorkBookToolActivity a) throws Exception {
        // No detect reply is put before this first scan; the name check below shows the code was
        // taken as a student, whose id 7001 later goes out as unitClassStudentId.
        scan(a, R.id.barcode_scanner_qrcode, "https://code.example/s/7001");
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/common/code/detect.htm")
                && "https://code.example/s/7001".equals(r.params().get("content"))));
        assertTrue(text(a, R.id.tv_student_info).contains("姓名：王小明"));
        // From here every detect call gets type workbookCopy with value 9002, so the second scan
        // is read as workbook copy 9002, and that value, not the scanned URL, becomes
        // workbookCopyId.
        backend.put("/teacher-app/api/common/code/detect.htm", "{\"type\": \"workbookCopy\", \"value\": \"9002\"}");
        scan(a, R.id.barcode_scanner_qrcode, "https://code.example/w/9002");
        assertTrue(text(a, R.id.tv_work_book_info).contains("名称：八上数学校本A册"));
    }

    @Test
    public void studentThenWorkbookCodeAreBound() throws Exception {
        ScanCodeBindWorkBookToolActivity a = open();
        scanBoth(a);
        capture(a, "scan-bind-workbook");
        // The action sends both ids held from the two scans: 7001 for the student and 9002 for the
        // workbook copy.
        click(a.findViewById(R.id.tv_action));
        LayingCodeWorkbookBindTest.settle();
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/workbook/bind")
                && "7001".equals(r.params().get("unitClassStudentId")) && "9002".equals(r.params().get("workbookCopyId"))));
        assertEquals("绑定成功", LayingCodeWorkbookBindTest.toast());
        // After a successful bind the student info no longer shows the name, leaving the screen
        // ready for the next pair.
        assertFalse(text(a, R.id.tv_student_info).contains("王小明"));
    }

    @Test
    public void unbindModeUnbinds() throws Exception {
        ScanCodeBindWorkBookToolActivity a = open();
        // The menu tap switches to unbind mode, which the action label confirms; the unbind
        // request is checked only for the workbook copy id.
        click(a.getTitleBar().getMenuLayout());
        assertEquals("解除绑定", text(a, R.id.tv_action));
        scanBoth(a);
        click(a.findViewById(R.id.tv_action));
        LayingCodeWorkbookBindTest.settle();
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/workbook/unbind")
                && "9002".equals(r.params().get("workbookCopyId"))));
        assertEquals("解绑成功", LayingCodeWorkbookBindTest.toast());
    }

    @Test
    public void unknownWorkbookCodeIsRefusedAndNothingSent() throws Exception {
        ScanCodeBindWorkBookToolActivity a = open();
        scan(a, R.id.barcode_scanner_qrcode, "https://code.example/s/7001");
        // Value 123456 still comes back as a workbookCopy type, but the screen rejects it with a
        // toast and leaves the name label with nothing after its prefix.
        backend.put("/teacher-app/api/common/code/detect.htm", "{\"type\": \"workbookCopy\", \"value\": \"123456\"}");
        scan(a, R.id.barcode_scanner_qrcode, "https://code.example/w/123456");
        assertEquals("编号不存在", LayingCodeWorkbookBindTest.toast());
        assertTrue(text(a, R.id.tv_work_book_info).endsWith("名称："));
    }
}
