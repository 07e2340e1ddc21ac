/*
 * Converts between dp and pixels using the display density, and reads the default display's pixel
 * size. If the density cannot be read, the conversions return the input truncated to an int.
 */
package com.orange.note.login;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

class DisplayUtil {
    public static int dpToPx(Context context, float dpValue) {
        float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return (int) dpValue;
        }

        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 10dp at density
        // 2.75 gives 27.5 + 0.5, which truncates to 28px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // Without a WindowManager the metrics are never filled, and the unfilled value is
        // returned.
        if (windowMgr != null) {
            windowMgr.getDefaultDisplay().getMetrics(dm);
        }
        return dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (windowMgr != null) {
            windowMgr.getDefaultDisplay().getMetrics(dm);
        }
        return dm.widthPixels;
    }

    public static int pxToDp(Context context, float pxValue) {
        float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return (int) pxValue;
        }

        // Same rounding in reverse: 27px at density 2.75 gives 9.82 + 0.5, which truncates to
        // 10dp.
        return (int) (pxValue / scale + 0.5f);
    }
}
