/*
 * Builds each dialog directly over a SwitchActivity, records its listener callbacks into a list,
 * clicks one button, and checks both the callback and that the dialog closed. The notification
 * test also reads the next started activity to inspect the system settings Intent. The switch test
 * stores a flag first and reads it back after a click.
 */
package com.orange.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.home.ui.activity.SwitchActivity;
import com.orange.note.home.widget.NotificationDialog;
import com.orange.note.home.widget.UserPrivacyDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The user-privacy and notification dialogs, shown over a screen as their code shows them, and the
 * correction-tips switch screen (/home/home_switch) that hosts them here.
 */
public class PrivacyNotificationDialogTest extends AppTest {

    /**
     * Returns a fresh screen per call, created through setup, so each dialog has a live activity
     * as its context.
     */
    private SwitchActivity host() {
        return Robolectric.buildActivity(SwitchActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), SwitchActivity.class)).setup().get();
    }

    @Test
    public void privacyDialogLoadsItsPageAndReportsTheChoice() throws Exception {
        List<String> said = new ArrayList<>();
        UserPrivacyDialog dialog = new UserPrivacyDialog(host(), "https://docs.example/d/privacy");
        dialog.setListener(new UserPrivacyDialog.PrivacyListener() {
            @Override public void onAgree() { said.add("agree"); }
            @Override public void onDisagree() { said.add("disagree"); }
        });
        dialog.show();
        idle();
        WebView web = dialog.findViewById(R.id.webView);
        assertEquals("https://docs.example/d/privacy", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        click(dialog.findViewById(R.id.agree));
        // Exactly one callback must fire; List.of("agree") would not match if onDisagree had also
        // been recorded.
        assertEquals(List.of("agree"), said);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void notificationDialogOpensTheSettingsAndPassesNeverShow() throws Exception {
        SwitchActivity host = host();
        List<String> said = new ArrayList<>();
        NotificationDialog dialog = new NotificationDialog(host);
        dialog.setListener(new NotificationDialog.NotificationListener() {
            @Override public void onSkip(boolean neverShow) { said.add("skip " + neverShow); }
            @Override public void onOpen(boolean neverShow) { said.add("open " + neverShow); }
        });
        dialog.show();
        idle();
        ((CheckBox) dialog.findViewById(R.id.never_show)).setChecked(true);
        click(dialog.findViewById(R.id.open));
        // getNextStartedActivity reads the Intent the dialog started, through the application's
        // shadow.
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(host.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertEquals(List.of("open true"), said);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void switchScreenTogglesTheStoredAudioTip() throws Exception {
        // The flag is stored as true before the screen is built, so one click is expected to flip
        // it. Because the default passed to getBoolean is also true, the check fails if nothing
        // was written.
        AppSettings.putBoolean("audio_switch", true);
        SwitchActivity host = host();
        click(host.findViewById(R.id.switch_audio));
        assertFalse(AppSettings.getBoolean("audio_switch", true));
    }
}
