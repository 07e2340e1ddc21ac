/*
 * Reports whether the app's manifest marks it debuggable. Any failure while reading
 * ApplicationInfo is treated as not debuggable.
 */
package com.orange.note.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.annotation.Keep;

@Keep
class Util {
    private Util() {
    }

    static boolean isDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Tests the FLAG_DEBUGGABLE bit in the flags bitmask.
            return ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
