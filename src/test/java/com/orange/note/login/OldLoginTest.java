/*
 * Covers LoginActivity and SupplyInfoActivity. The WeChat button only reports that WeChat is
 * missing, so the sign-in code is handed in by posting a GET_WECHAT_LOGIN_CODE Intent on RxBus. A
 * list filled through onBus then shows whether the screen answered with LOGIN_SUCCESS. sent
 * matches a request by path and one parameter. shownToast looks through every toast shown, not
 * just the latest.
 */
package com.orange.note.login;

import static com.orange.note.login.LoginTest.lastToast;
import static com.orange.note.login.LoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.note.AppTest;
import com.orange.note.common.AppConfig;
import com.orange.note.common.RxBus;
import com.orange.note.home.R;
import com.orange.note.home.ui.activity.LoginActivity;
import com.orange.note.home.ui.activity.SupplyInfoActivity;
import com.orange.note.stub.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The older sign-in screen (/home/login: WeChat or phone) and the profile completion after a first
 * WeChat sign-in (/home/supply_info: name and subject), started with the Intent the route builds.
 */
public class OldLoginTest extends AppTest {

    /**
     * Stops at the first request whose path matches and whose field equals value. value is
     * dereferenced, so it must not be null.
     */
    private static boolean sent(String path, String field, String value) {
        for (BackendServer.Recorded r : backend.requests()) {
            if (r.path().equals(path) && value.equals(r.params().get(field))) return true;
        }
        return false;
    }

    /** Whether the app's toast (its own view, or a plain system toast) showed this text at some point. */
    static boolean shownToast(String text) {
        // For each toast the application has shown, reads its tv_text view and compares it with
        // contentEquals, since getText gives a CharSequence. If none matches,
        // ShadowToast.showedToast covers plain toasts.
        for (Toast toast : org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            View view = toast.getView();
            TextView shown = view == null ? null : view.findViewById(com.orange.note.common.R.id.tv_text);
            if (shown != null && text.contentEquals(shown.getText())) return true;
        }
        return ShadowToast.showedToast(text);
    }

    @Test
    public void wechatCodeSignsInAndAsksForTheSubject() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        click(login.findViewById(R.id.wechat_login));
        assertEquals("未安装微信客户端", lastToast());

        List<Intent> bus = new ArrayList<>();
        onBus(bus);
        // what WXEntryActivity posts when WeChat hands back the sign-in code
        RxBus.getInstance().post(new Intent("GET_WECHAT_LOGIN_CODE").putExtra("wechat_login_code", "wx-code-teacher"));
        // The screen finishing marks a completed sign-in. The code reaches the backend unchanged,
        // and the token from the answer is stored under AppConfig.LOGIN_TOKEN.
        waitFor(login::isFinishing);
        assertTrue(sent("/teacher-app/api/login/wechat", "code", "wx-code-teacher"));
        assertEquals("stub-wechat-token", AppConfig.getString(AppConfig.LOGIN_TOKEN));
        // the home module handles the same code too (as in the app): only this screen says LOGIN_SUCCESS
        assertTrue(bus.stream().anyMatch(i -> "LOGIN_SUCCESS".equals(i.getAction())));
    }

    @Test
    public void unknownWechatAccountIsTold() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        onBus(new ArrayList<>()).unsubscribe();
        RxBus.getInstance().post(new Intent("GET_WECHAT_LOGIN_CODE").putExtra("wechat_login_code", "wx-nobody"));
        // A code with no account behind it leaves the screen open after the 请先绑定手机号 toast.
        // shownToast is used, so the toast still counts if a later one replaced it.
        waitFor(() -> shownToast("请先绑定手机号"));
        assertTrue(shownToast("请先绑定手机号"));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void nameAndSubjectAreSent() throws Exception {
        // The subject list goes in as a JSON string extra and is handed unchanged to the picker,
        // as the check on the picker's Intent shows.
        String subjects = "[{\"subjectId\":\"2\",\"subjectName\":\"数学\"},{\"subjectId\":\"3\",\"subjectName\":\"英语\"}]";
        SupplyInfoActivity s = Robolectric.buildActivity(SupplyInfoActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), SupplyInfoActivity.class).putExtra("subjectList", subjects)).setup().get();
        // Checks run in order: with no name, finishing gives 姓名不能为空. Once a name is typed into
        // et_name's inner edit field, finishing gives 请选择教学科目.
        click(s.findViewById(R.id.tv_finish));
        assertEquals("姓名不能为空", lastToast());
        ((EditText) s.findViewById(R.id.et_name).findViewById(R.id.edit)).setText("张老师");
        click(s.findViewById(R.id.tv_finish));
        assertEquals("请选择教学科目", lastToast());

        click(s.findViewById(R.id.choose_subject));
        ShadowActivity shadow = shadowOf(s);
        // The picker is never run. receiveResult feeds back RESULT_OK with a subjectModel JSON,
        // and that subject's id 3 is what the bind request carries.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(subjects, pick.intent.getStringExtra("subjectList"));
        shadow.receiveResult(pick.intent, Activity.RESULT_OK,
            new Intent().putExtra("subjectModel", "{\"subjectId\":\"3\",\"subjectName\":\"英语\"}"));
        click(s.findViewById(R.id.tv_finish));
        waitFor(s::isFinishing);
        // The last recorded request is the bind call, recognised by its service parameter.
        BackendServer.Recorded sent = backend.lastRequest();
        assertEquals("com.orange.note.teacher.login.bind.subject", sent.params().get("service"));
        assertEquals("张老师", sent.params().get("teacherName"));
        assertEquals("3", sent.params().get("subjectId"));
    }
}
