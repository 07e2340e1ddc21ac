package com.orange.note.common.util;

import android.content.Context;

/**
 * dp to pixel conversion by the display's density, rounded to the nearest pixel.
 */
public final class DensityUtils2 {

    private DensityUtils2() {
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
