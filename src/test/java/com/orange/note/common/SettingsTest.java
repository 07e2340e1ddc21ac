/*
 * Exercises AppSettings' static getters and setters: typed values written and read back, and
 * clearCache wiping the user's values but keeping global ones. It also checks for
 * IllegalArgumentException on unknown keys and on writes to a remote, read-only key.
 */
package com.orange.note.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.orange.note.AppTest;

import org.junit.Test;

/**
 * AppSettings over its stores: user keys, global keys, read-only remote keys, unknown keys.
 */
public class SettingsTest extends AppTest {

    @Test
    public void settingWrittenAndReadBack() {
        // TEACHER_ID and UNIT_NAME are per-user keys; ALREADY_READ_PRIVACY is global, as the check
        // after clearCache shows.
        AppSettings.putInt(AppSettings.TEACHER_ID, 42);
        AppSettings.putString(AppSettings.UNIT_NAME, "No. 1 School");
        AppSettings.putBoolean(AppSettings.ALREADY_READ_PRIVACY, true);
        assertEquals(Integer.valueOf(42), AppSettings.getInt(AppSettings.TEACHER_ID));
        assertEquals("No. 1 School", AppSettings.getString(AppSettings.UNIT_NAME, ""));
        assertTrue(AppSettings.getBoolean(AppSettings.ALREADY_READ_PRIVACY));

        // signing out clears the user's store but keeps the global one
        AppSettings.clearCache();
        // A cleared key reads as null without a default, and as the given default, here -1, with
        // one.
        assertNull(AppSettings.getInt(AppSettings.TEACHER_ID));
        assertEquals(Integer.valueOf(-1), AppSettings.getInt(AppSettings.TEACHER_ID, -1));
        assertTrue(AppSettings.getBoolean(AppSettings.ALREADY_READ_PRIVACY));
    }

    @Test
    public void unknownKeyRefusedOnReadAndWrite() {
        // Each try expects the exception; fail() runs only if the call returns normally.
        try {
            AppSettings.putString("no.such.key", "x");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            AppSettings.getStringOrDefault("no.such.key", "d");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void remoteKeyIsReadOnly() {
        // The remote key reads false here, and writing it is refused.
        assertFalse(AppSettings.getBoolean(AppSettings.HTTPS));
        try {
            AppSettings.putBoolean(AppSettings.HTTPS, true);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
