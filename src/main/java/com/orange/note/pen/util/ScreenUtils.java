package com.orange.note.pen.util;

import android.content.Context;

import java.io.File;

/**
 * Screen size in pixels, and small helpers of the pen drivers: a folder in the app's internal
 * storage, a firmware version as a number.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The folder with this name in the app's internal files, made if missing. */
    public static File getInternalDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The digits of a firmware version as one number ("512" gives 512, "V1.3.0" gives 130); 0 without digits. */
    public static int parseFirmwareVersion(String version) {
        String digits = version == null ? "" : version.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
