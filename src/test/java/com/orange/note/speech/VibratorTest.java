/*
 * Checks that VibratorHelper's shared instance starts the system vibrator only when the vibration
 * switch in AppSettings is true. Each test writes the switch itself before calling vibrate(), so
 * neither test depends on the other's order, and the result is read from Robolectric's shadow of
 * the vibrator service.
 */
package com.orange.note.speech;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.home.VibratorHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The reading feedback vibrates only when the user's vibration switch is on. */
public class VibratorTest extends AppTest {

    /**
     * Looked up from the test application on each call; the shadow of this service records whether
     * a vibration is running.
     */
    private Vibrator vibrator() {
        return (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void vibratesWhenTheSwitchIsOn() {
        AppSettings.putBoolean(AppSettings.VIBRATOR_SWITCH, true);
        VibratorHelper.INSTANCE.vibrate();
        assertTrue(shadowOf(vibrator()).isVibrating());
    }

    @Test
    public void staysStillWhenTheSwitchIsOff() {
        AppSettings.putBoolean(AppSettings.VIBRATOR_SWITCH, false);
        VibratorHelper.INSTANCE.vibrate();
        assertFalse(shadowOf(vibrator()).isVibrating());
    }
}
