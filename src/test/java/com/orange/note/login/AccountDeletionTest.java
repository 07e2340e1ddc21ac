package com.orange.note.login;

import static com.orange.note.login.LoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.common.R;
import com.orange.note.home.ui.activity.MoreActionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Deleting the account from the more-actions screen (/home/user_more_action, started with the
 * Intent its route builds): after the confirmation the request goes out, the local settings are
 * cleared and the app goes back to the splash (its route is in the home group, not in yet).
 */
public class AccountDeletionTest extends AppTest {

    private MoreActionActivity open() {
        return Robolectric.buildActivity(MoreActionActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), MoreActionActivity.class)).setup().get();
    }

    private static void confirm() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.tv_confirm));
    }

    @Test
    public void deletedAccountGoesBackToTheSplash() throws Exception {
        AppSettings.putString("MOBILE", "13800000000");
        MoreActionActivity more = open();
        click(more.findViewById(com.orange.note.home.R.id.siv_unregister));
        confirm();
        waitFor(more::isFinishing);
        assertEquals("/teacher-app/api/login/account/delete", backend.lastRequest().path());
        assertEquals("", AppSettings.getString("MOBILE", ""));
        routedTo(com.orange.note.home.ui.activity.SplashActivity.class);
    }

    @Test
    public void thinkingAgainSendsNothing() throws Exception {
        MoreActionActivity more = open();
        click(more.findViewById(com.orange.note.home.R.id.siv_unregister));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel));
        idle();
        assertFalse(more.isFinishing());
        assertTrue(backend.requests().stream().noneMatch(r -> r.path().endsWith("/login/account/delete")));
    }
}
