/*
 * Checks both buttons of ReadPrivacyActivity against the already_read_privacy flag in AppSettings.
 */
package com.orange.note.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.home.R;
import com.orange.note.home.ui.activity.ReadPrivacyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** /home/read_privacy: agreeing stores the consent and goes on to sign-in; disagreeing leaves without it. */
public class ReadPrivacyTest extends AppTest {

    /**
     * Resets the flag to false before building the screen, so the value read afterwards reflects
     * only this test's click and not an earlier test's sign-in.
     */
    private static ReadPrivacyActivity open() {
        AppSettings.putBoolean("already_read_privacy", false);
        return Robolectric.buildActivity(ReadPrivacyActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), ReadPrivacyActivity.class)).setup().get();
    }

    @Test
    public void agreeingStoresTheConsentAndGoesToSignIn() throws Exception {
        ReadPrivacyActivity activity = open();
        click(activity.findViewById(R.id.agree));
        assertTrue(AppSettings.getBoolean("already_read_privacy"));
        assertTrue(activity.isFinishing());
        routedTo(com.orange.note.home.ui.activity.PhoneLoginActivity.class);
    }

    @Test
    public void disagreeingLeavesWithoutConsent() throws Exception {
        ReadPrivacyActivity activity = open();
        // Disagreeing finishes the screen too; the flag stays false and no route is checked.
        click(activity.findViewById(R.id.disagree));
        assertFalse(AppSettings.getBoolean("already_read_privacy"));
        assertTrue(activity.isFinishing());
    }
}
