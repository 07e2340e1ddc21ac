/* Stand-in for Aliyun's VOD player UI module (not served by any registry); the module's control views are in
 * the tree (com.aliyun.vodplayerview.view). */
package com.aliyun.vodplayerview.utils;

import java.util.Locale;

public class TimeFormater {
    /** mm:ss, or hh:mm:ss from one hour on; e.g. 83000 ms gives "01:23". */
    public static String formatMs(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
