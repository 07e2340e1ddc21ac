/*
 * Converts density-independent sizes to pixels using the display density and reads the screen size
 * in pixels; dip2px and dpToPx delegate unchanged to dp2px.
 */
package com.orange.note.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DensityUtils {

    private DensityUtils() {
    }

    /** dp to px, rounded to nearest: 10dp at density 2.75 gives 28px. */
    public static int dp2px(Context context, float dp) {
        // The int cast truncates positive values, so adding 0.5 first rounds to nearest.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
