/*
 * Launches SplashActivity under Robolectric and drives its privacy dialog. Each test builds the
 * screen and waits for the countdown thread to bring the dialog up. It then checks one path: the
 * version label and screenshots, agreeing (consent flag set, login screen started, splash
 * finishing), two quick taps on agree, or declining (no flag, nothing started, splash finishing).
 * Consent is read back from AppSettings under already_read_privacy.
 */
package com.orange.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.orange.note.common.AppSettings;
import com.orange.note.home.ui.activity.PhoneLoginActivity;
import com.orange.note.home.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The launch: the start command runs start(); the others check the two answers to the privacy
 * dialog.
 */
public class LaunchTest extends AppTest {

    /**
     * setup() carries the screen through create, start and resume, and idle() then runs what those
     * steps posted to the main looper before the activity is handed out.
     */
    private SplashActivity launch() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Until the privacy dialog shows (the countdown runs on another thread). */
    private void waitForCountdown() throws InterruptedException {
        // Ends only once the latest dialog has its cv_cancel view. waitUntil gives up without
        // failing after 30 s, so a dialog that never appears fails in the callers' assertions
        // instead.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
            && ShadowDialog.getLatestDialog().findViewById(com.orange.note.home.R.id.cv_cancel) != null);
    }

    @Test
    public void start() throws Exception {
        SplashActivity splash = launch();
        TextView version = splash.findViewById(com.orange.note.home.R.id.tv_version);
        assertEquals("Version 9.164", version.getText().toString());
        waitForCountdown();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // The dialog has its own window, so it is captured from its own decor view, apart from the
        // splash screen behind it.
        capture(privacy.getWindow().getDecorView(), "launch-privacy");
        capture(splash, "launch");
    }

    @Test
    public void agreeingStoresConsentAndGoesToLogin() throws Exception {
        SplashActivity splash = launch();
        waitForCountdown();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // click sleeps the debounce interval first, so this tap is not dropped as too close to an
        // earlier one.
        click(privacy.findViewById(com.orange.note.home.R.id.cv_confirm));
        idle();
        assertFalse(privacy.isShowing());
        assertTrue(AppSettings.getBoolean("already_read_privacy"));
        // the login screen's route
        assertEquals(PhoneLoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** 同意 calls the debounce by hand (not woven again): its first tap goes through, a quick second one not. */
    @Test
    public void agreeTakesItsFirstTapOnce() throws Exception {
        SplashActivity splash = launch();
        waitForCountdown();
        View agree = ShadowDialog.getLatestDialog().findViewById(com.orange.note.home.R.id.cv_confirm);
        // Two performClick calls with no pause between them. AppTest sets the debounce's last
        // click time to 0 between tests, so the first tap passes and the second falls inside the
        // interval.
        agree.performClick();
        agree.performClick();
        idle();
        assertTrue(AppSettings.getBoolean("already_read_privacy"));
        assertEquals(PhoneLoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes what it returns, so a null on the second call means the
        // login screen was started only once.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void decliningClosesTheApp() throws Exception {
        SplashActivity splash = launch();
        waitForCountdown();
        click(ShadowDialog.getLatestDialog().findViewById(com.orange.note.home.R.id.cv_cancel));
        assertFalse(AppSettings.getBoolean("already_read_privacy"));
        assertTrue(splash.isFinishing());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
