package com.orange.note.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.bpen.service.BluetoothLEService;
import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.common.action.PenManager;
import com.orange.note.home.R;
import com.orange.note.home.pen.dbhelper.DotBoxManager;
import com.orange.note.home.ui.activity.DrawActivity;
import com.orange.note.home.ui.activity.HomeActivity;
import com.orange.note.home.ui.activity.SelectDeviceActivity;
import com.orange.note.home.ui.activity.StudentWorkStudentStatisticsActivity;
import com.orange.note.stub.backend.BackendServer;
import com.orange.note.stub.pen.BbbStandInPen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * A connected BBB pen's dots go through DataReceiveInit into the stroke queues, are looked up in
 * the answer boxes and sent to the server as a correction (online at once, offline in a batch when
 * the pen has sent all it stored); strokes outside every box or with too few or many dots go to the error
 * report; the pen's debug canvas draws what the pen writes.
 */
public class DotPipelineTest extends AppTest {

    /** 101.6 mm, 201 mm and on: inside the answer box printed at 2300..3300 px, 4700..5200 px (600 dpi). */
    private static final int[][] IN_BOX = {{4800, 9500}, {4900, 9550}, {5000, 9600}};
    /** 228.6 mm down: inside the box printed below it, at 5300..5800 px. */
    private static final int[][] IN_BOX_2 = {{4800, 10800}, {4900, 10850}, {5000, 10900}};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        AppSettings.putInt(AppSettings.TEACHER_ID, 10001);
        AppSettings.putInt("unit_id", 2001);
        AppSettings.putBoolean(AppSettings.IS_LOGIN, true);
        DotBoxManager.INSTANCE.clearAll();
    }

    @After
    public void signOut() {
        AppSettings.clearCache();
    }

    /** The phone starts the BiBi SDK's service when the app binds it (Android does, from the manifest). */
    private void startPenService() {
        BluetoothLEService service = Robolectric.buildService(BluetoothLEService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLEService.class), service.onBind(new Intent()));
    }

    private BbbStandInPen connectPen(String mac) throws InterruptedException {
        startPenService();
        BbbStandInPen pen = new BbbStandInPen(mac, "BBB-" + mac.substring(12));
        pen.switchOn();
        PenManager.getInstance().connectPen(app, mac, false, BasePenDriver.PenType.BBB);
        waitUntil(() -> !pen.written().isEmpty());
        whenPenConnected(pen::acceptUse);
        return pen;
    }

    private BackendServer.Recorded sent(String path) {
        return sent(path, "");
    }

    /** The first request to path whose body holds marker (a later test's stroke can't be taken for an earlier one's). */
    private BackendServer.Recorded sent(String path, String marker) {
        return backend.requests().stream().filter(r -> r.path().equals(path) && r.body().contains(marker)).findFirst().orElse(null);
    }

    /** The pen list finds a BBB pen by its own scan and connects it; a stroke in each of two boxes is corrected box by box. */
    @Test
    public void aBbbPenFoundByThePenListCorrectsAStrokeInEachOfTwoBoxes() throws Exception {
        startPenService();
        BbbStandInPen pen = new BbbStandInPen("C0:30:00:00:00:21", "BBB-0021");
        pen.switchOn();
        pen.advertise(new byte[]{2, 1, 6}, -60);
        SelectDeviceActivity list = Robolectric.buildActivity(SelectDeviceActivity.class, new Intent(app, SelectDeviceActivity.class)).setup().get();
        RecyclerView found = list.findViewById(R.id.recyclerView);
        waitUntil(() -> found.getChildCount() == 1);
        assertEquals("BBB-0021", ((TextView) found.getChildAt(0).findViewById(R.id.tv_device_name)).getText().toString());
        click(found.getChildAt(0));
        waitUntil(() -> !pen.written().isEmpty());
        pen.acceptUse();
        waitUntil(list::isFinishing);
        assertTrue(list.isFinishing());

        pen.stroke(1, 1957618L, 0x60, IN_BOX);
        pen.stroke(1, 1957618L, 0x60, IN_BOX_2);
        String correct = "/teacher-app/api/bmatrix/handWrite/doCorrect";
        waitUntil(() -> sent(correct, "\"boxId\":11") != null && sent(correct, "\"boxId\":12") != null);
        assertTrue(sent(correct, "\"boxId\":11").body().contains("1957618"));
        assertTrue(sent(correct, "\"boxId\":12").body().contains("\"questionId\":5002"));
        assertEquals(2, backend.requests().stream().filter(r -> r.path().equals(correct)).count());
        // the app then opens the student's correction that the server answered with
        Intent opened = routedTo(StudentWorkStudentStatisticsActivity.class);
        assertEquals(5001, opened.getIntExtra("studentId", 0));
        assertEquals(9001, opened.getIntExtra("taskId", 0));
        assertEquals("对", opened.getStringExtra("label"));
        Robolectric.buildActivity(StudentWorkStudentStatisticsActivity.class, opened).setup();
        waitUntil(() -> sent("/teacher-app/api/studentwork/statistics/student") != null);
        assertEquals("9001", sent("/teacher-app/api/studentwork/statistics/student").params().get("taskId"));
        assertEquals("5001", sent("/teacher-app/api/studentwork/statistics/student").params().get("studentId"));
    }

    private static String lastToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        TextView text = toast == null || toast.getView() == null ? null : toast.getView().findViewById(com.orange.note.common.R.id.tv_text);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The home page connects the teacher's bound pen, which sends what it stored in one batch once it has sent it all. */
    @Test
    public void theHomePageConnectsTheBoundPenWhoseStoredStrokesGoInOneBatch() throws Exception {
        AppSettings.putString(AppSettings.BIND_PEN_MAC_ADDRESS, "C0:30:00:00:00:22");
        AppSettings.putInt(AppSettings.BIND_PEN_SUPPER, BasePenDriver.PenType.BBB.code);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        startPenService();
        BbbStandInPen pen = new BbbStandInPen("C0:30:00:00:00:22", "BBB-0022");
        pen.switchOn();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        waitUntil(() -> !pen.written().isEmpty());
        whenPenConnected(pen::acceptUse);

        pen.storedStroke(1, 1957618L, 0x60, IN_BOX);
        pen.syncComplete();
        waitUntil(() -> sent("/teacher-app/api/bmatrix/handWrite/batch/doCorrect") != null);
        String body = sent("/teacher-app/api/bmatrix/handWrite/batch/doCorrect").body();
        assertTrue(body, body.contains("paramList") && body.contains("\"boxId\":11"));
        assertEquals(1, backend.requests().stream().filter(r -> r.path().equals("/teacher-app/api/bmatrix/handWrite/batch/doCorrect")).count());
        assertTrue(sent("/teacher-app/api/bmatrix/handWrite/doCorrect") == null);
        // leaving the home page disconnects the pen, and the BiBi SDK takes no new connection for 2 s
        home.pause().stop().destroy();
        Thread.sleep(2100);
    }

    @Test
    public void aStrokeOutsideEveryBoxIsRefusedAndReportedAsAnError() throws Exception {
        BbbStandInPen pen = connectPen("C0:30:00:00:00:24");

        pen.stroke(1, 1957618L, 0x60, new int[]{500, 500}, new int[]{520, 510}, new int[]{540, 520});
        waitUntil(() -> sent("/teacher-app/api/bmatrix/handWrite/doCorrect", "\"bx\":10.58") != null && ShadowToast.getLatestToast() != null);
        assertEquals("您无批改权限", lastToast());
        assertFalse(sent("/teacher-app/api/bmatrix/handWrite/doCorrect", "\"bx\":10.58").body().contains("boxItem"));
    }

    @Test
    public void strokesWithTooFewOrTooManyDotsAreReportedAsErrors() throws Exception {
        BbbStandInPen pen = connectPen("C0:30:00:00:00:25");

        pen.stroke(1, 1957618L, 0x60, new int[]{4810, 9510});
        waitUntil(() -> sent("/teacher-app/api/bmatrix/handWrite/doCorrect", "\"bx\":101.81") != null);
        assertFalse(sent("/teacher-app/api/bmatrix/handWrite/doCorrect", "\"bx\":101.81").body().contains("boxItem"));

        // too many dots (the server's setting error.dot.upload.count): an error report too, though in a box
        com.orange.note.common.settings.ApolloSettings.INSTANCE.putAll(java.util.Collections.singletonMap(AppSettings.ERROR_DOT_UPLOAD_COUNT, 3));
        pen.stroke(1, 1957618L, 0x60, new int[]{4820, 9520}, new int[]{4900, 9550}, new int[]{5000, 9600});
        waitUntil(() -> sent("/teacher-app/api/bmatrix/handWrite/doCorrect", "\"bx\":102.02") != null);
        assertFalse(sent("/teacher-app/api/bmatrix/handWrite/doCorrect", "\"bx\":102.02").body().contains("boxItem"));
    }

    @Test
    public void theDrawingCanvasDrawsWhatTheBbbPenWrites() throws Exception {
        BbbStandInPen pen = connectPen("C0:30:00:00:00:23");
        Activity draw = Robolectric.buildActivity(DrawActivity.class, new Intent(app, DrawActivity.class)).setup().get();
        idle();
        View canvas = draw.findViewById(R.id.dv_draw);

        pen.stroke(1, 7L, 0x60, IN_BOX);
        waitUntil(() -> inkOf(canvas) > 0);
        assertTrue(inkOf(canvas) > 0);
    }

    private static int inkOf(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int ink = 0;
        for (int p : pixels)
            if (Color.blue(p) > 200 && Color.red(p) < 100) ink++;
        return ink;
    }
}
