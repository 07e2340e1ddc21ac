/*
 * Covers two screens reached after sign-in, checked against the recorded backend. The first test
 * stubs the SMS login answer with two units and opens the unit picker with the Intent that
 * signInBySms yields. It taps the second unit, then checks that its id reached the backend, that a
 * unit type was saved and that the app routed on. The second test walks the phone-binding screen
 * through an empty number, a sent code, a refused code and an accepted one.
 */
package com.orange.note.login;

import static com.orange.note.login.LoginTest.lastToast;
import static com.orange.note.login.LoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.home.R;
import com.orange.note.home.ui.activity.SelectUnitActivity;
import com.orange.note.home.ui.activity.SupplyPhoneActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/**
 * A teacher of several schools choosing one, and a missing phone bound after a WeChat sign-in.
 * /home/select_unit and /home/supply_phone: the screens are reached through their routes, or
 * started with the Intent that ARouter builds for the route.
 */
public class UnitAndPhoneTest extends AppTest {

    /**
     * JSON member joined onto the stubbed login answer, so the teacher record sits beside the unit
     * list; its unitType is 1.
     */
    private static final String TEACHER = "\"teacher\":{\"teacherId\":10001,\"name\":\"王老师\",\"mobile\":\"13800000000\",\"unitId\":2001,\"unitType\":1}";

    @Test
    public void teacherOfSeveralSchoolsChoosesOne() throws Exception {
        backend.put("/teacher-app/api/login/mobile", "{\"unitList\":[{\"unitId\":2001,\"unitName\":\"橙子实验中学\"},"
            + "{\"unitId\":3001,\"unitName\":\"橙子培训机构\"}]," + TEACHER + "}");
        Intent route = SignedInTest.signInBySms(SelectUnitActivity.class);
        SelectUnitActivity select = Robolectric.buildActivity(SelectUnitActivity.class, route).setup().get();
        idle();
        LinearLayout list = select.findViewById(R.id.ll_unit_list);
        assertEquals(2, list.getChildCount());
        // Rows follow the order of the stubbed list, so the row at index 1 is the unit with id
        // 3001 that the tap below chooses.
        assertEquals("橙子培训机构", ((TextView) list.getChildAt(1)).getText().toString());
        capture(select, "select-unit");
        list.getChildAt(1).performClick();
        waitFor(select::isFinishing);
        // Any recorded request with unitId 3001 proves the tapped row's id was sent; the unit_type
        // of 2 checked next differs from the unitType 1 in the stubbed teacher record.
        assertTrue(backend.requests().stream().anyMatch(r -> "3001".equals(r.params().get("unitId"))));
        assertEquals(2, (int) AppSettings.getIntOrDefault("unit_type", 0));
        routedTo(com.orange.note.home.ui.activity.XiaoChengActivity.class);
    }

    @Test
    public void missingPhoneIsBoundAfterSignIn() throws Exception {
        Intent route = new Intent(RuntimeEnvironment.getApplication(), SupplyPhoneActivity.class);
        SupplyPhoneActivity s = Robolectric.buildActivity(SupplyPhoneActivity.class, route).setup().get();
        // With the phone field still empty, asking for a code only shows a toast.
        s.findViewById(R.id.tv_verify).performClick();
        assertEquals("请输入手机号", lastToast());
        ((EditText) s.findViewById(R.id.et_phone)).setText("13700000000");
        click(s.findViewById(R.id.tv_verify));
        // The label switching to a countdown ending in the resend suffix shows the code request
        // went through, and the path check confirms it hit the bind endpoint.
        waitFor(() -> ((TextView) s.findViewById(R.id.tv_verify)).getText().toString().endsWith("秒后重发"));
        assertEquals("/teacher-app/api/login/bind/sendcode", backend.lastRequest().path());
        ((EditText) s.findViewById(R.id.et_verify)).setText("9999");
        click(s.findViewById(R.id.tv_register));
        // Code 9999 draws an error toast, which is awaited before retrying with 1234; only that
        // second code lets the screen finish.
        waitFor(() -> "验证码错误".equals(lastToast()));
        assertEquals("验证码错误", lastToast());
        ((EditText) s.findViewById(R.id.et_verify)).setText("1234");
        click(s.findViewById(R.id.tv_register));
        waitFor(s::isFinishing);
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/login/wechat/bindmobile")));
        // The bound number ends up under MOBILE, and the app routes on to the home screen.
        assertEquals("13700000000", AppSettings.getString("MOBILE"));
        routedTo(com.orange.note.home.ui.activity.HomeActivity.class);
    }
}
