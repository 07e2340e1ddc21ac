package com.orange.note.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.common.action.PenManager;
import com.orange.note.home.R;
import com.orange.note.home.http.model.dot.StrokeModel;
import com.orange.note.home.pen.dbhelper.DotBoxManager;
import com.orange.note.home.ui.activity.BoxManagerActivity;
import com.orange.note.home.ui.activity.PenSettingsActivity;
import com.orange.note.pen.internal.BBBDotModel;
import com.orange.note.stub.pen.StandInPen;
import com.orange.note.stub.pen.TqlStandInPen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * The pen screens of the home route group, started with the Intent their route builds (the group
 * compiles only once every home screen is in).
 */
public class PenScreensTest extends AppTest {

    @Before
    public void signIn() {
        AppSettings.putInt(AppSettings.TEACHER_ID, 10001);
        AppSettings.putInt("unit_id", 2001);
    }

    @After
    public void signOut() {
        AppSettings.clearCache();
    }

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
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
            (scope, continuation) -> DotBoxManager.INSTANCE.getBoxes(stroke, continuation));
    }

    private long boxRequests() {
        return backend.requests().stream().filter(r -> r.path().startsWith("/teacher-app/api/bmatrix/box/coordinate/list")).count();
    }

    /** /home/box_manager: the teacher clears the cached answer boxes; the next stroke asks the server again. */
    @Test
    public void clearingTheBoxCache() throws Exception {
        DotBoxManager.INSTANCE.clearAll();
        lookUpBoxes();
        lookUpBoxes();
        assertEquals(1, boxRequests());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoxManagerActivity.class);
        BoxManagerActivity a = Robolectric.buildActivity(BoxManagerActivity.class, intent).setup().get();
        assertEquals("铺码信息管理", a.getTitleBar().getTitleTV().getText().toString());
        click(a.findViewById(R.id.tv_delete));
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(ShadowToast.getLatestToast());
        lookUpBoxes();
        assertEquals(2, boxRequests());
    }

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
        PenManager.getInstance().connectPen(app, pen.address, true, BasePenDriver.PenType.TQL);
        await(() -> PenManager.getInstance().isConnected());
        pen.reply((byte) 0xA9, (byte) 2, (byte) 76, (byte) 1);
        await(() -> PenManager.getInstance().getCurrentPen().getBattery() == 76);

        PenSettingsActivity a = Robolectric.buildActivity(PenSettingsActivity.class,
            new Intent(app, PenSettingsActivity.class)).setup().get();
        idle();
        assertEquals("智慧笔设置", a.getTitleBar().getTitleTV().getText().toString());
        assertEquals(pen.address, ((TextView) a.findViewById(R.id.tv_address)).getText().toString());
        assertEquals("76%", ((TextView) a.findViewById(R.id.tv_battery)).getText().toString());

        // rename: the TQL pen takes the name itself and the app keeps it
        click(a.findViewById(R.id.ll_pen_edit));
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(com.orange.note.common.R.id.edit_text)).setText("Han Mei");
        click(edit.findViewById(com.orange.note.common.R.id.tv_save));
        await(() -> pen.written().stream().anyMatch(w -> w.value.length > 0 && w.value[0] == (byte) 0xA2));
        StandInPen.Written written = pen.written().stream().filter(w -> w.value.length > 0 && w.value[0] == (byte) 0xA2).findFirst().get();
        assertEquals("Han Mei", new String(written.value, 2, written.value[1], StandardCharsets.UTF_8));
        assertEquals("Han Mei", AppSettings.getString("pen_name"));
        assertEquals("Han Mei", ((TextView) a.findViewById(R.id.tv_pen_name)).getText().toString());

        // voice prompts off (the switch's left half)
        ViewGroup audio = a.findViewById(R.id.switch_audio);
        click(audio.getChildAt(0));
        assertFalse(AppSettings.getBoolean("audio_switch", true));

        // precise correction on asks first, then sends mode 2
        ViewGroup precise = a.findViewById(R.id.switch_correct_setting);
        click(precise.getChildAt(1));
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm.findViewById(com.orange.note.common.R.id.tv_confirm));
        await(() -> AppSettings.getInt("DOT_CORRECT_SETTING_MODEL", 0) == 2);
        assertEquals("2", backend.requests().stream().filter(r -> r.path().equals("/teacher-app/api/teacher/correct/setting/save"))
            .findFirst().get().params().get("correctSettingValue"));
        PenManager.getInstance().disconnectPen(app);
    }
}
