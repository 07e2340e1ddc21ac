/*
 * Names xlog log files after the local calendar day of each entry's timestamp, so entries from
 * different days go to different files.
 */
package com.orange.note.common.diagnostic;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DailyLogNameGenerator implements com.elvishew.xlog.printer.file.naming.FileNameGenerator {

    /**
     * Each thread gets its own formatter, because one SimpleDateFormat must not be shared across
     * threads.
     */
    ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        }
    };

    @Override
    public String generateFileName(int logLevel, long timestamp) {
        SimpleDateFormat sdf = dateFormat.get();
        // The zone is set on every call, so day boundaries follow the device's current default
        // zone even if it changes.
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(timestamp)) + ".log";
    }

    @Override
    public boolean isFileNameChangeable() {
        return true;
    }

}
