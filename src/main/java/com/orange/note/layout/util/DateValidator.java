/*
 * Checks whether a string parses as a strict four-digit-year, month, day date.
 */
package com.orange.note.layout.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateValidator {

    private DateValidator() {
    }

    public static boolean isValidDate(String dateString) {
        boolean valid = false;
        // 指定日期格式为四位年-两位月份-两位日期，注意yyyy-MM-dd区分大小写；
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Non-lenient parsing rejects out-of-range fields such as month 13 or day 32 instead of
        // rolling them over into the next month or year.
        format.setLenient(false);
        try {
            if (format.parse(dateString) != null) {
                valid = true;
            }
        } catch (ParseException e) {
            // Parse failures are printed and reported as false rather than thrown.
            e.printStackTrace();
        }
        return valid;
    }
}
