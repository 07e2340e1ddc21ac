package com.orange.note.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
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
import com.orange.note.home.R;
import com.orange.note.home.http.model.dot.StrokeModel;
import com.orange.note.home.pen.dbhelper.DotBoxManager;
import com.orange.note.home.ui.activity.BindPenToolActivity;
import com.orange.note.home.ui.activity.BoxManagerActivity;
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

    private long requests(String path) {
        return backend.requests().stream().filter(r -> r.path().equals(path)).count();
    }

    private BackendServer.Recorded last(String path) {
        return backend.requests().stream().filter(r -> r.path().equals(path)).reduce((a, b) -> b).get();
    }

    /** /home/bind_pen_tool: the school's teachers with their pens; a bound pen is unbound and the list reloaded. */
    @Test
    public void bindPenToolListsTeachersAndUnbinds() throws Exception {
        AppSettings.putString(AppSettings.UNIT_NAME, "橙子实验中学");
        Application app = RuntimeEnvironment.getApplication();
        BindPenToolActivity a = Robolectric.buildActivity(BindPenToolActivity.class,
            new Intent(app, BindPenToolActivity.class)).setup().get();
        RecyclerView list = a.findViewById(R.id.teacher_rv);
        await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("2001", last("/teacher-app/api/pen/teacher/list/query").params().get("unitId"));
        assertEquals("橙子实验中学", ((TextView) a.findViewById(R.id.school)).getText().toString());
        View bound = list.getChildAt(0);
        assertEquals("王老师", ((TextView) bound.findViewById(R.id.teacher_name)).getText().toString());
        assertEquals("已绑定：C02000000031", ((TextView) bound.findViewById(R.id.mac_address)).getText().toString());
        assertEquals("未绑定", ((TextView) list.getChildAt(1).findViewById(R.id.tv_tip_connected)).getText().toString());

        click(bound.findViewById(R.id.tv_tip_connected));
        await(() -> requests("/teacher-app/api/pen/teacher/list/query") == 2);
        assertEquals("C0:20:00:00:00:31", last("/teacher-app/api/pen/unbind").params().get("penMac"));
        assertEquals("0", last("/teacher-app/api/pen/unbind").params().get("supper"));

        // the bind-status filter reloads the list with the status picked
        click(a.findViewById(R.id.tv_type));
        RecyclerView tags = org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.recyclerView);
        tags.measure(0, 0);
        tags.layout(0, 0, 1080, 400);
        click(tags.getChildAt(2));
        await(() -> requests("/teacher-app/api/pen/teacher/list/query") == 3);
        assertEquals("20", last("/teacher-app/api/pen/teacher/list/query").params().get("type"));
        assertEquals("未绑定", ((TextView) a.findViewById(R.id.tv_type)).getText().toString());
    }

    /** /home/pencil_case_bind for a box bound to no one: the first class and student are offered and the box is bound. */
    @Test
    public void pencilCaseIsBoundToAStudent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PencilCaseBindActivity.class).putExtra("mac", "B0:01:00:00:00:09").putExtra("boxType", 1);
        PencilCaseBindActivity a = Robolectric.buildActivity(PencilCaseBindActivity.class, intent).setup().get();
        TextView student = a.findViewById(R.id.tv_student_name);
        await(() -> "张三".equals(student.getText().toString()));
        assertEquals("B0:01:00:00:00:09", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("七年级1班", ((TextView) a.findViewById(R.id.tv_class)).getText().toString());
        assertEquals("701", last("/teacher-app/api/box/students").params().get("classId"));

        click(a.findViewById(R.id.tv_confirm));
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
        Intent intent = new Intent(app, PencilCaseBindActivity.class).putExtra("mac", "B0:01:00:00:00:01");
        PencilCaseBindActivity a = Robolectric.buildActivity(PencilCaseBindActivity.class, intent).setup().get();
        TextView owner = a.findViewById(R.id.tv_already_bind_user);
        await(() -> owner.getText().length() > 0);
        assertEquals("七年级1班 张三", owner.getText().toString());
        assertEquals("解除绑定", ((TextView) a.findViewById(R.id.tv_confirm)).getText().toString());
        click(a.findViewById(R.id.tv_confirm));
        await(a::isFinishing);
        assertEquals("B0:01:00:00:00:01", last("/teacher-app/api/box/unbind").params().get("mac"));
    }
}
