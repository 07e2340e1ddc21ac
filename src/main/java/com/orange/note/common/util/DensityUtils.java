package com.orange.note.common.util;

import android.content.Context;

/** Older name of DensityUtils2. */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtils2.dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return DensityUtils2.dp2px(context, dp);
    }
}
