/*
 * Drives PhoneLoginActivity under Robolectric. Each test builds the screen with open(), types into
 * its fields and clicks its views. It then checks the requests the backend recorded, the latest
 * toast, the values left in AppSettings and the screen routed to. iv_privacy has to be clicked
 * before tv_login; otherwise a LoginPrivacyDialog shows and no /login/mobile request goes out
 * until it is confirmed. waitFor and lastToast are static and package-visible, and the sibling
 * test classes import them.
 */
package com.orange.note.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.home.R;
import com.orange.note.home.ui.activity.PhoneLoginActivity;
import com.orange.note.home.widget.LoginPrivacyDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Sign-in by SMS code and by password. The login screen (/home/phone_login) is started with the
 * plain Intent that ARouter builds for that route (no extras).
 */
public class LoginTest extends AppTest {

    /**
     * Builds and sets up the screen from an Intent with no extras, and runs idle() before any test
     * step touches its views.
     */
    private PhoneLoginActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneLoginActivity.class);
        PhoneLoginActivity activity = Robolectric.buildActivity(PhoneLoginActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Only forwards to the inherited waitUntil; being static lets other classes in this package
     * import it next to lastToast.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitUntil(done);
    }

    /** The text the app's toast shows (its own view, or the plain text of a system toast). */
    static String lastToast() {
        // Returns null when no toast is recorded, so the waits call equals on the expected text,
        // which accepts a null argument.
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        // A toast with no view, or whose view lacks the common module's tv_text, falls back to the
        // text Robolectric recorded for a plain toast.
        TextView text = view == null ? null : view.findViewById(com.orange.note.common.R.id.tv_text);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /**
     * True once any recorded request has exactly this path; its parameters are ignored.
     */
    private boolean sent(String path) {
        return backend.requests().stream().anyMatch(r -> r.path().equals(path));
    }

    private void type(PhoneLoginActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void smsCodeLoginLandsOnHomePage() throws Exception {
        // The first wait ends when tv_verify's text ends with 秒后重发, which is taken as the sign
        // that the code request went through.
        PhoneLoginActivity a = open();
        type(a, R.id.et_phone, "13800000000");
        a.findViewById(R.id.tv_verify).performClick();
        waitFor(() -> ((TextView) a.findViewById(R.id.tv_verify)).getText().toString().endsWith("秒后重发"));
        assertEquals("13800000000", backend.lastRequest().params().get("mobile"));
        assertTrue(sent("/teacher-app/api/login/sendcode"));
        assertTrue(((TextView) a.findViewById(R.id.tv_verify)).getText().toString().endsWith("秒后重发"));

        // Ticking iv_privacy first keeps the consent dialog out of the way. With the code 0000 the
        // screen shows 验证码错误 and stays open, so the same screen is used for the second try.
        a.findViewById(R.id.iv_privacy).performClick();
        type(a, R.id.et_verify, "0000");
        a.findViewById(R.id.tv_login).performClick();
        waitFor(() -> "验证码错误".equals(lastToast()));
        assertEquals("验证码错误", lastToast());
        assertTrue(!a.isFinishing());

        // With 1234 the screen finishes and stores the name and unit_type 1. This test pairs
        // unit_type 1 with HomeActivity, while the password test pairs unit_type 2 with
        // XiaoChengActivity.
        type(a, R.id.et_verify, "1234");
        a.findViewById(R.id.tv_login).performClick();
        waitFor(a::isFinishing);
        capture(a, "login-sms");
        assertTrue(a.isFinishing());
        assertEquals("王老师", AppSettings.getString("USERNAME"));
        assertEquals(1, (int) AppSettings.getIntOrDefault("unit_type", 0));
        routedTo(com.orange.note.home.ui.activity.HomeActivity.class);
    }

    @Test
    public void passwordLoginOfAnInstitutionGoesToXiaocheng() throws Exception {
        PhoneLoginActivity a = open();
        // In password mode et_verify carries the password, as the check on the request's password
        // parameter shows.
        a.findViewById(R.id.tv_password_login).performClick();
        idle();
        type(a, R.id.et_phone, "13900000000");
        type(a, R.id.et_verify, "secret");
        a.findViewById(R.id.iv_privacy).performClick();
        a.findViewById(R.id.tv_login).performClick();
        waitFor(a::isFinishing);
        assertTrue(backend.requests().stream().anyMatch(r -> "secret".equals(r.params().get("password"))));
        assertEquals(2, (int) AppSettings.getIntOrDefault("unit_type", 0));
        routedTo(com.orange.note.home.ui.activity.XiaoChengActivity.class);
    }

    @Test
    public void badPhoneIsRefusedBeforeAnythingIsSent() throws Exception {
        PhoneLoginActivity a = open();
        // The five-digit number is refused on the screen itself: the toast is expected and the
        // request list is still empty after the verify click.
        type(a, R.id.et_phone, "12345");
        a.findViewById(R.id.tv_verify).performClick();
        idle();
        assertEquals("手机号格式有误", lastToast());
        assertTrue(backend.requests().isEmpty());
    }

    @Test
    public void loginWaitsForPrivacyConsent() throws Exception {
        PhoneLoginActivity a = open();
        type(a, R.id.et_phone, "13800000000");
        type(a, R.id.et_verify, "1234");
        a.findViewById(R.id.tv_login).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginPrivacyDialog && dialog.isShowing());
        // (the config a previous test's sign-in asked for may still arrive)
        assertFalse(sent("/teacher-app/api/login/mobile"));
        // Confirming gives the consent, but login is clicked once more before the /login/mobile
        // request is expected.
        dialog.findViewById(com.orange.note.common.R.id.tv_confirm).performClick();
        a.findViewById(R.id.tv_login).performClick();
        waitFor(a::isFinishing);
        assertTrue(sent("/teacher-app/api/login/mobile"));
    }

    @Test
    public void wechatLoginSaysWechatIsNotInstalled() throws Exception {
        PhoneLoginActivity a = open();
        // Even with privacy ticked, the WeChat button stops at the 未安装微信客户端 toast here, and no
        // /login/wechat request is made.
        a.findViewById(R.id.iv_privacy).performClick();
        a.findViewById(R.id.iv_wechat_login).performClick();
        idle();
        assertEquals("未安装微信客户端", lastToast());
        assertFalse(sent("/teacher-app/api/login/wechat"));
    }
}
