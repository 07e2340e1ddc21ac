/*
 * Drives the pen-related home screens under Robolectric. Each test builds its activity or fragment
 * from an explicit Intent, taps views with click, lets work finish with idle or the await poll
 * loop, then checks the shown text and the requests the backend recorded. Teacher and unit ids are
 * stored before every test, and settings are cleared after it. A test that needs a pen switches on
 * a TqlStandInPen, connects it through the PenManager singleton and waits for isConnected. It
 * disconnects the pen at the end, and signOut also disconnects any pen still connected, so the
 * singleton's state does not leak into the next test.
 */
package com.orange.note.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.stub.backend.BackendServer;
import com.orange.note.common.action.PenManager;
import com.orange.note.common.util.FileUtils;
import com.orange.note.home.R;
import com.orange.note.home.http.model.dot.StrokeModel;
import com.orange.note.home.pen.dbhelper.DotBoxManager;
import com.orange.note.home.ui.activity.BindPenToolActivity;
import com.orange.note.home.ui.fragment.PenReadingHomeFragment;
import com.orange.note.home.ui.activity.BoxManagerActivity;
import com.orange.note.home.ui.activity.LogUploadActivity;
import com.orange.note.home.ui.activity.OpenBluetoothActivity;
import com.orange.note.home.ui.activity.SelectDeviceActivity;
import com.orange.note.home.ui.activity.PencilCaseBindActivity;
import com.orange.note.home.ui.activity.PenSettingsActivity;
import com.orange.note.pen.internal.BBBDotModel;
import com.orange.note.stub.pen.StandInPen;
import com.orange.note.stub.pen.TqlStandInPen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * The pen screens of the home route group, started with the Intent their route builds.
 */
public class PenScreensTest extends AppTest {

    @Before
    public void signIn() {
        // Teacher 10001 and unit 2001 are read back by the screens; the bind-pen-tool list query,
        // for instance, must carry unitId "2001".
        AppSettings.putInt(AppSettings.TEACHER_ID, 10001);
        AppSettings.putInt("unit_id", 2001);
    }

    @After
    public void signOut() {
        // Disconnect only when a pen is connected, because most tests never connect one; clearing
        // the cache afterwards drops every setting a test stored.
        if (PenManager.getInstance().isConnected()) {
            PenManager.getInstance().disconnectPen(RuntimeEnvironment.getApplication());
        }
        AppSettings.clearCache();
    }

    /**
     * Builds a one-dot stroke on page 1957618 at (100, 200) and blocks in runBlocking until the
     * suspend DotBoxManager.getBoxes returns. The boxes themselves are ignored: callers only count
     * whether the lookup reached the server.
     */
    private static void lookUpBoxes() throws InterruptedException {
        StrokeModel stroke = new StrokeModel();
        List<BBBDotModel> dots = new ArrayList<>();
        BBBDotModel dot = new BBBDotModel();
        dot.pageId = 1957618L;
        dot.bx = 100f;
        dot.by = 200f;
        dot.timeStamp = 1739861876L;
        dots.add(dot);
        stroke.setDotList(dots);
        // The lambda hands runBlocking's continuation straight to the suspend call, which is how
        // Java invokes a Kotlin suspend function.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
            (scope, continuation) -> DotBoxManager.INSTANCE.getBoxes(stroke, continuation));
    }

    /**
     * A prefix match, so any recorded path that begins with the box coordinate list path is
     * counted.
     */
    private long boxRequests() {
        return backend.requests().stream().filter(r -> r.path().startsWith("/teacher-app/api/bmatrix/box/coordinate/list")).count();
    }

    /** /home/box_manager: the teacher clears the cached answer boxes; the next stroke asks the server again. */
    @Test
    public void clearingTheBoxCache() throws Exception {
        // Emptying the cache first forces the first lookup to the server; the second lookup of the
        // same page is answered locally, so the count stays at 1.
        DotBoxManager.INSTANCE.clearAll();
        lookUpBoxes();
        lookUpBoxes();
        assertEquals(1, boxRequests());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoxManagerActivity.class);
        BoxManagerActivity a = Robolectric.buildActivity(BoxManagerActivity.class, intent).setup().get();
        assertEquals("铺码信息管理", a.getTitleBar().getTitleTV().getText().toString());
        // The delete button clears the cache, and the toast that follows is the only visible sign
        // that the clear has finished.
        click(a.findViewById(R.id.tv_delete));
        // Polls at most 100 times with 20 ms sleeps, about 2 s, idling the main looper between
        // checks until a toast appears.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(ShadowToast.getLatestToast());
        // With the cache gone, the same page is fetched again, which raises the count from 1 to 2.
        lookUpBoxes();
        assertEquals(2, boxRequests());
    }

    /**
     * Checks the condition up to 100 times, idling the main looper and sleeping 50 ms between
     * checks, about 5 s in all. It never fails by itself on a timeout: it idles once more and
     * returns, and the caller's assertions report what went wrong.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    /** /home/pen_settings with a TQL pen connected: name, address and battery shown, renamed, switches stored and sent. */
    @Test
    public void penSettingsShowAndChangeThePen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TqlStandInPen pen = new TqlStandInPen("C0:20:00:00:00:21", "TQL-Q01");
        pen.switchOn();
        // Connects by address as a TQL pen; the test only continues once PenManager reports a
        // connection.
        PenManager.getInstance().connectPen(app, pen.address, true, BasePenDriver.PenType.TQL);
        await(() -> PenManager.getInstance().isConnected());
        // The pen sends back a packet carrying 76. The test waits until the current pen reports a
        // battery of 76, so the settings screen built afterwards can read it on setup.
        pen.reply((byte) 0xA9, (byte) 2, (byte) 76, (byte) 1);
        await(() -> PenManager.getInstance().getCurrentPen().getBattery() == 76);

        PenSettingsActivity a = Robolectric.buildActivity(PenSettingsActivity.class,
            new Intent(app, PenSettingsActivity.class)).setup().get();
        // One more idle lets any posted updates fill in the address and battery fields before they
        // are read.
        idle();
        assertEquals("智慧笔设置", a.getTitleBar().getTitleTV().getText().toString());
        assertEquals(pen.address, ((TextView) a.findViewById(R.id.tv_address)).getText().toString());
        assertEquals("76%", ((TextView) a.findViewById(R.id.tv_battery)).getText().toString());

        // rename: the TQL pen takes the name itself and the app keeps it
        click(a.findViewById(R.id.ll_pen_edit));
        // The latest dialog is the one the edit row just opened.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(com.orange.note.common.R.id.edit_text)).setText("Han Mei");
        click(edit.findViewById(com.orange.note.common.R.id.tv_save));
        // Waits for a packet written to the pen whose first byte is 0xA2. The byte after it holds
        // the name's length, and the UTF-8 name follows, which is how the next lines decode it:
        // for "Han Mei" the length byte is 7, so bytes 2 to 8 are read.
        await(() -> pen.written().stream().anyMatch(w -> w.value.length > 0 && w.value[0] == (byte) 0xA2));
        StandInPen.Written written = pen.written().stream().filter(w -> w.value.length > 0 && w.value[0] == (byte) 0xA2).findFirst().get();
        assertEquals("Han Mei", new String(written.value, 2, written.value[1], StandardCharsets.UTF_8));
        // The name is also stored under "pen_name" and shown on the screen, not only sent to the
        // pen.
        assertEquals("Han Mei", AppSettings.getString("pen_name"));
        assertEquals("Han Mei", ((TextView) a.findViewById(R.id.tv_pen_name)).getText().toString());

        // voice prompts off (the switch's left half)
        ViewGroup audio = a.findViewById(R.id.switch_audio);
        // Child 0 is the switch's off half. The default true in the read below means a key that
        // was never written would fail the assertion.
        click(audio.getChildAt(0));
        assertFalse(AppSettings.getBoolean("audio_switch", true));

        // precise correction on asks first, then sends mode 2
        ViewGroup precise = a.findViewById(R.id.switch_correct_setting);
        // Child 1 turns precise correction on. That opens a confirm dialog, and only after
        // confirming is mode 2 stored and sent as correctSettingValue "2".
        click(precise.getChildAt(1));
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm.findViewById(com.orange.note.common.R.id.tv_confirm));
        await(() -> AppSettings.getInt("DOT_CORRECT_SETTING_MODEL", 0) == 2);
        assertEquals("2", backend.requests().stream().filter(r -> r.path().equals("/teacher-app/api/teacher/correct/setting/save"))
            .findFirst().get().params().get("correctSettingValue"));
        PenManager.getInstance().disconnectPen(app);
    }

    /**
     * Exact path match, unlike the prefix match in boxRequests.
     */
    private long requests(String path) {
        return backend.requests().stream().filter(r -> r.path().equals(path)).count();
    }

    /**
     * Keeps the newest matching request by reducing to the last element; get throws when none was
     * recorded, so a missing call fails the test.
     */
    private BackendServer.Recorded last(String path) {
        return backend.requests().stream().filter(r -> r.path().equals(path)).reduce((a, b) -> b).get();
    }

    /** /home/bind_pen_tool: the school's teachers with their pens; a bound pen is unbound and the list reloaded. */
    @Test
    public void bindPenToolListsTeachersAndUnbinds() throws Exception {
        // The unit name must be stored before the activity is built, because the school header
        // reads it during setup.
        AppSettings.putString(AppSettings.UNIT_NAME, "橙子实验中学");
        Application app = RuntimeEnvironment.getApplication();
        BindPenToolActivity a = Robolectric.buildActivity(BindPenToolActivity.class,
            new Intent(app, BindPenToolActivity.class)).setup().get();
        RecyclerView list = a.findViewById(R.id.teacher_rv);
        // Waits on both the adapter count and the child count, because rows have to be laid out
        // before getChildAt can inspect them.
        await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("2001", last("/teacher-app/api/pen/teacher/list/query").params().get("unitId"));
        assertEquals("橙子实验中学", ((TextView) a.findViewById(R.id.school)).getText().toString());
        View bound = list.getChildAt(0);
        assertEquals("王老师", ((TextView) bound.findViewById(R.id.teacher_name)).getText().toString());
        // The row shows the MAC without colons, while the unbind request further down carries the
        // colon form C0:20:00:00:00:31.
        assertEquals("已绑定：C02000000031", ((TextView) bound.findViewById(R.id.mac_address)).getText().toString());
        assertEquals("未绑定", ((TextView) list.getChildAt(1).findViewById(R.id.tv_tip_connected)).getText().toString());

        // Tapping the bound row's tip unbinds the pen and reloads the list, so a second list query
        // shows that the unbind round is over.
        click(bound.findViewById(R.id.tv_tip_connected));
        await(() -> requests("/teacher-app/api/pen/teacher/list/query") == 2);
        assertEquals("C0:20:00:00:00:31", last("/teacher-app/api/pen/unbind").params().get("penMac"));
        assertEquals("0", last("/teacher-app/api/pen/unbind").params().get("supper"));

        // the bind-status filter reloads the list with the status picked
        click(a.findViewById(R.id.tv_type));
        // The tag list sits in a popup window outside the activity's layout, so it is measured and
        // laid out by hand (1080 by 400) before its rows exist as children.
        RecyclerView tags = org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.recyclerView);
        tags.measure(0, 0);
        tags.layout(0, 0, 1080, 400);
        // The third tag (index 2) sends type "20" and becomes the filter's label.
        click(tags.getChildAt(2));
        await(() -> requests("/teacher-app/api/pen/teacher/list/query") == 3);
        assertEquals("20", last("/teacher-app/api/pen/teacher/list/query").params().get("type"));
        assertEquals("未绑定", ((TextView) a.findViewById(R.id.tv_type)).getText().toString());
    }

    /** /home/pencil_case_bind for a box bound to no one: the first class and student are offered and the box is bound. */
    @Test
    public void pencilCaseIsBoundToAStudent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This box is bound to no one, and boxType 1 is passed as an extra; the bind request below
        // must echo it as "1".
        Intent intent = new Intent(app, PencilCaseBindActivity.class).putExtra("mac", "B0:01:00:00:00:09").putExtra("boxType", 1);
        PencilCaseBindActivity a = Robolectric.buildActivity(PencilCaseBindActivity.class, intent).setup().get();
        TextView student = a.findViewById(R.id.tv_student_name);
        // The student name is filled in last, after the classes and then the students of the first
        // class (id 701) have loaded, so it is the thing to wait for.
        await(() -> "张三".equals(student.getText().toString()));
        assertEquals("B0:01:00:00:00:09", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("七年级1班", ((TextView) a.findViewById(R.id.tv_class)).getText().toString());
        assertEquals("701", last("/teacher-app/api/box/students").params().get("classId"));

        click(a.findViewById(R.id.tv_confirm));
        // Confirming sends the bind request and closes the screen, so finishing marks that the
        // request has been made.
        await(a::isFinishing);
        BackendServer.Recorded bind = last("/teacher-app/api/box/bind");
        assertEquals("B0:01:00:00:00:09", bind.params().get("mac"));
        assertEquals("1", bind.params().get("boxType"));
        assertEquals("30001", bind.params().get("userId"));
        assertEquals("1", bind.params().get("userType"));
        assertTrue(a.isFinishing());
    }

    /** A box already bound shows its owner and is unbound. */
    @Test
    public void boundPencilCaseIsUnbound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No boxType extra here; the owner of this box is already known, so the screen offers
        // unbinding instead of a picker.
        Intent intent = new Intent(app, PencilCaseBindActivity.class).putExtra("mac", "B0:01:00:00:00:01");
        PencilCaseBindActivity a = Robolectric.buildActivity(PencilCaseBindActivity.class, intent).setup().get();
        TextView owner = a.findViewById(R.id.tv_already_bind_user);
        // The owner line is empty until the box's binding has loaded.
        await(() -> owner.getText().length() > 0);
        assertEquals("七年级1班 张三", owner.getText().toString());
        // On a bound box the confirm button carries the unbind label, and pressing it sends the
        // unbind request.
        assertEquals("解除绑定", ((TextView) a.findViewById(R.id.tv_confirm)).getText().toString());
        click(a.findViewById(R.id.tv_confirm));
        await(a::isFinishing);
        assertEquals("B0:01:00:00:00:01", last("/teacher-app/api/box/unbind").params().get("mac"));
    }
    /** /home/select_device from the pen binding list: the pens around are listed, the one tapped is connected and bound to the teacher. */
    @Test
    public void selectDeviceConnectsAndBindsThePenToTheTeacher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TqlStandInPen pen = new TqlStandInPen("C0:20:00:00:00:41", "TQL-Q01");
        pen.switchOn();
        // switchOn and advertise let the device list's scan find the pen; the list should then
        // show exactly one row.
        pen.advertise(-60);
        // The teacher id extra, 10002, differs from the signed-in 10001, so a bind request that
        // carries 10002 shows the screen uses the extra and not the stored setting.
        Intent intent = new Intent(app, SelectDeviceActivity.class)
            .putExtra("teacherId", 10002).putExtra("unitId", 2001).putExtra("userName", "李老师");
        SelectDeviceActivity a = Robolectric.buildActivity(SelectDeviceActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        await(() -> list.getChildCount() == 1);
        assertEquals("为李老师绑定智慧笔", ((TextView) a.findViewById(R.id.tv_bind_tip)).getText().toString());
        assertEquals("TQL-Q01", ((TextView) list.getChildAt(0).findViewById(R.id.tv_device_name)).getText().toString());
        assertEquals("MAC：" + pen.address, ((TextView) list.getChildAt(0).findViewById(R.id.tv_mac_address)).getText().toString());

        click(list.getChildAt(0));
        await(a::isFinishing);
        // Tapping the row both links the pen and sends the bind, and the screen closes once both
        // are done.
        assertTrue(pen.isLinked());
        BackendServer.Recorded bind = last("/teacher-app/api/pen/bind");
        assertEquals("10002", bind.params().get("teacherId"));
        assertEquals("2001", bind.params().get("unitId"));
        assertEquals(pen.address, bind.params().get("penMac"));
        // supper carries the numeric code of the TQL pen type.
        assertEquals(String.valueOf(BasePenDriver.PenType.TQL.code), bind.params().get("supper"));
        PenManager.getInstance().disconnectPen(app);
    }

    /** /home/open_bluetooth: with Bluetooth off the teacher is asked to switch it on, then the pen list opens. */
    @Test
    public void openBluetoothAsksForBluetoothThenOpensThePenList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Bluetooth is switched off before the screen is built, so it shows the tip and the open
        // button.
        org.robolectric.Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        OpenBluetoothActivity a = Robolectric.buildActivity(OpenBluetoothActivity.class,
            new Intent(app, OpenBluetoothActivity.class)).setup().get();
        assertEquals("连接智慧笔需要打开手机蓝牙", ((TextView) a.findViewById(R.id.tv_tip)).getText().toString());
        click(a.findViewById(R.id.tv_open));
        // The open button must ask the system to enable Bluetooth through startActivityForResult
        // with ACTION_REQUEST_ENABLE.
        ShadowActivity.IntentForResult asked = org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.getAction());

        // The adapter is turned on before RESULT_OK is delivered, so the screen sees Bluetooth on
        // when it handles the result, finishes, and moves on to the device list.
        org.robolectric.Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        org.robolectric.Shadows.shadowOf(a).receiveResult(asked.intent, android.app.Activity.RESULT_OK, null);
        idle();
        assertTrue(a.isFinishing());
        routedTo(com.orange.note.home.ui.activity.SelectDeviceActivity.class);
    }

    /** /home/upload_log: the log files are zipped and uploaded. */
    @Test
    public void logsAreUploaded() throws Exception {
        java.io.File dir = new java.io.File(FileUtils.getLogDirPath());
        // A single small log file in the log directory is enough for the screen to zip and upload.
        java.nio.file.Files.writeString(new java.io.File(dir, "2026-12-16.log").toPath(), "pen connected\n");
        LogUploadActivity a = Robolectric.buildActivity(LogUploadActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), LogUploadActivity.class)).setup().get();
        click(a.findViewById(R.id.tv_upload));
        TextView status = a.findViewById(R.id.tv_status);
        // The in-progress status ends with "...", so waiting for it to change waits for the upload
        // round to end in either success or failure.
        await(() -> !status.getText().toString().endsWith("..."));
        assertEquals("日志已上传", status.getText().toString());
        BackendServer.Recorded upload = last("/teacher-app/api/logfile/upload");
        // The request body must contain ".zip", so the logs go out as an archive.
        assertTrue(upload.body().contains(".zip"));
    }

    /** With no log files there is nothing to send, and the screen says so. */
    @Test
    public void noLogsNothingUploaded() throws Exception {
        // the app logs from its start on (the home module's pen upload round): logs go to logcat only here
        com.elvishew.xlog.XLog.init(new com.elvishew.xlog.LogConfiguration.Builder().build(), new com.elvishew.xlog.printer.AndroidPrinter());
        java.io.File dir = new java.io.File(FileUtils.getLogDirPath());
        // listFiles returns null when the directory does not exist, hence the check; every file is
        // deleted so there is nothing to upload.
        java.io.File[] old = dir.listFiles();
        if (old != null) for (java.io.File f : old) f.delete();
        LogUploadActivity a = Robolectric.buildActivity(LogUploadActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), LogUploadActivity.class)).setup().get();
        click(a.findViewById(R.id.tv_upload));
        TextView status = a.findViewById(R.id.tv_status);
        await(() -> !status.getText().toString().endsWith("..."));
        assertEquals("上传失败：没有日志文件，无法上报", status.getText().toString());
        // With no files, the failure is reported on screen and no upload request is made at all.
        assertEquals(0, requests("/teacher-app/api/logfile/upload"));
    }

    /**
     * The pen reading home (/home/pen_reading_home, the body of /home/pen_reading_result): the
     * teacher picks another class, which is stored and
     * its correction info asked for.
     */
    @Test
    public void penReadingHomeSwitchesTheClass() throws Exception {
        // The stored school year 2024 must appear in the class tree query, subject "2" in the
        // correction info request, and class 11 is the starting class that the pick replaces with
        // 12.
        AppSettings.putString("schoolYearId", "2024");
        AppSettings.putString("subject_id", "2");
        AppSettings.putString("class_id", "11");
        AppSettings.putString("class_name", "七年级1班");
        // A bare AppCompatActivity hosts the fragment, and commitNow adds it synchronously so its
        // views can be found right away.
        androidx.appcompat.app.AppCompatActivity host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PenReadingHomeFragment()).commitNow();
        idle();
        click(host.findViewById(R.id.ll_class_info));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView classes = dialog.findViewById(R.id.recyclerView);
        // The dialog's list fills asynchronously with 3 items, and is laid out by hand (1080 by
        // 800) so its rows exist as children.
        await(() -> classes.getAdapter().getItemCount() == 3);
        classes.measure(0, 0);
        classes.layout(0, 0, 1080, 800);
        idle();
        assertEquals("2024", last("/teacher-app/api/common/grade/class/tree").params().get("schoolYearId"));
        // The row at index 2 is the class with id 12 and name 七年级2班, as the checks below expect.
        click(classes.getChildAt(2).findViewById(R.id.tv_child));
        click(dialog.findViewById(com.orange.note.common.R.id.tv_confirm));
        // Confirming stores the class and asks for its correction info, so the first info request
        // marks that the switch is done.
        await(() -> requests("/teacher-app/api/statistics/current/correct/courseware/info") > 0);
        assertEquals("12", AppSettings.getString("class_id"));
        assertEquals("七年级2班", AppSettings.getString("class_name"));
        assertEquals("七年级2班", ((TextView) host.findViewById(R.id.tv_class_name)).getText().toString());
        BackendServer.Recorded info = last("/teacher-app/api/statistics/current/correct/courseware/info");
        assertEquals("12", info.params().get("classId"));
        assertEquals("2", info.params().get("subjectId"));
    }

    /**
     * /home/pen_settings on a phone without a speech engine: the voice model is offered, downloaded
     * from the server with the teacher's consent and unpacked where the offline voice reads it.
     */
    @Test
    public void voiceModelIsDownloadedFromPenSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TqlStandInPen pen = new TqlStandInPen("C0:20:00:00:00:51", "TQL-Q01");
        pen.switchOn();
        PenManager.getInstance().connectPen(app, pen.address, true, BasePenDriver.PenType.TQL);
        await(() -> PenManager.getInstance().isConnected());
        PenSettingsActivity a = Robolectric.buildActivity(PenSettingsActivity.class,
            new Intent(app, PenSettingsActivity.class)).setup().get();
        // no speech engine on this phone
        await(() -> org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        // Calling the listener with ERROR tells the screen no speech engine is available. It then
        // shows the not-downloaded status and the download card.
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance())
            .getOnInitListener().onInit(android.speech.tts.TextToSpeech.ERROR);
        TextView status = a.findViewById(R.id.tv_download_status);
        await(() -> status.getText().length() > 0);
        assertEquals("（未下载）", status.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.cv_download).getVisibility());

        click(a.findViewById(R.id.cv_download));
        Dialog ask = ShadowDialog.getLatestDialog();
        // The current speech instance is kept so the wait below can tell when a new one has been
        // created.
        android.speech.tts.TextToSpeech first = org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance();
        click(ask.findViewById(com.orange.note.common.R.id.tv_confirm));
        // once downloaded the card is worked out again, the speech engine asked again first
        await(() -> org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance() != first);
        // The new engine fails too, so the card is worked out again from the downloaded model
        // alone.
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance())
            .getOnInitListener().onInit(android.speech.tts.TextToSpeech.ERROR);
        await(() -> "（下载完成）".equals(status.getText().toString()));
        assertEquals("（下载完成）", status.getText().toString());
        // Exactly one download of the model archive is expected.
        assertEquals(1, requests("/download/ttsModel.zip"));
        // The archive is unpacked under the app's external files directory, and a model file has
        // to exist at the path the offline voice reads.
        assertTrue(new java.io.File(app.getExternalFilesDir(null), "ttsModel/matcha-icefall-zh-baker/model-steps-3.onnx").isFile());
        PenManager.getInstance().disconnectPen(app);
    }
}
