/*
 * Drives the account screens through two flows. Changing the phone goes from a confirmation that
 * shows the stored number, to the bind screen. There a code is sent, a wrong code is rejected, and
 * a right one saves the new number. Setting a password rejects a mismatch before anything is sent;
 * a match sends it and sets can_password, which a fresh account screen then shows.
 */
package com.orange.note.login;

import static com.orange.note.login.LoginTest.lastToast;
import static com.orange.note.login.LoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.home.R;
import com.orange.note.home.ui.activity.AccountAndSafeActivity;
import com.orange.note.home.ui.activity.BindPhoneActivity;
import com.orange.note.home.ui.activity.SetPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account screen: changing the bound phone and setting a password. The screens are started
 * with the Intent that ARouter builds for the route.
 */
public class AccountTest extends AppTest {

    /**
     * Builds the screen through setup(), then calls idle so work started during creation can
     * finish before the test reads the views.
     */
    private static <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
        idle();
        return activity;
    }

    @Test
    public void changingTheBoundPhone() throws Exception {
        // The stored number is what the confirmation message shows.
        AppSettings.putString("MOBILE", "13800000000");
        AccountAndSafeActivity account = start(AccountAndSafeActivity.class);
        click(account.findViewById(R.id.siv_phone)); // the screen's taps go through the app's debounce
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("当前绑定的手机号为13800000000",
            ((TextView) confirm.findViewById(com.orange.note.common.R.id.tv_message)).getText().toString());
        confirm.findViewById(com.orange.note.common.R.id.tv_confirm).performClick();
        idle();
        // routedTo returns the started Intent, and the bind screen is built from it.
        Intent routed = routedTo(BindPhoneActivity.class);

        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, routed).setup().get();
        ((EditText) bind.findViewById(R.id.et_phone)).setText("13600000000");
        // Tapping verify sends the code request; the button's countdown text ending in 秒后重发 shows
        // the send went through.
        bind.findViewById(R.id.tv_verify).performClick();
        waitFor(() -> ((TextView) bind.findViewById(R.id.tv_verify)).getText().toString().endsWith("秒后重发"));
        assertEquals("/teacher-app/api/login/editMobile/sendcode", backend.lastRequest().path());
        ((EditText) bind.findViewById(R.id.et_verify)).setText("0000");
        bind.findViewById(R.id.tv_next).performClick();
        waitFor(() -> "验证码错误".equals(lastToast()));
        assertEquals("验证码错误", lastToast());
        ((EditText) bind.findViewById(R.id.et_verify)).setText("1234");
        bind.findViewById(R.id.tv_next).performClick();
        waitFor(bind::isFinishing);
        assertEquals("绑定成功", lastToast());
        // Binding writes the new number into the settings.
        assertEquals("13600000000", AppSettings.getString("MOBILE"));
    }

    @Test
    public void settingAPassword() throws Exception {
        // Setting can_password to false first makes the later true come from saving the password.
        AppSettings.putBoolean("can_password", false);
        SetPasswordActivity set = start(SetPasswordActivity.class);
        ((EditText) set.findViewById(R.id.et_password)).setText("abc123");
        ((EditText) set.findViewById(R.id.et_password_confirm)).setText("abc124");
        // Mismatched passwords give a toast, and no request is sent.
        set.findViewById(R.id.tv_save).performClick();
        assertEquals("两次输入的密码不一致", lastToast());
        assertTrue(backend.requests().isEmpty());
        ((EditText) set.findViewById(R.id.et_password_confirm)).setText("abc123");
        set.findViewById(R.id.tv_save).performClick();
        waitFor(set::isFinishing);
        // The password goes out as the password parameter.
        assertEquals("abc123", backend.lastRequest().params().get("password"));
        assertTrue(AppSettings.getBoolean("can_password"));

        // A freshly built account screen reads can_password and shows 已设置.
        AccountAndSafeActivity account = start(AccountAndSafeActivity.class);
        assertEquals("已设置", ((TextView) account.findViewById(R.id.siv_password)
            .findViewById(com.orange.note.common.R.id.tv_simple_content)).getText().toString());
        capture(account, "account");
    }
}
