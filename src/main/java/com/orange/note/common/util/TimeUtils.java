/*
 * Formats the current time as "yyyy-MM-dd HH:mm:ss", creating a new formatter on each call.
 */
package com.orange.note.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
