/*
 * Delegates dp-to-pixel conversion unchanged to DensityUtils, so both give the same rounded
 * result.
 */
package com.orange.note.common.util;

import android.content.Context;

/** Older name of DensityUtils. */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }
}
