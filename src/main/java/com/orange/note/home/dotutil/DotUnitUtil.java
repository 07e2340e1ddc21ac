package com.orange.note.home.dotutil;

import android.graphics.Bitmap;

public class DotUnitUtil {
    /** 60 mil expressed in millimetres. */
    public static final double SPACING_60_MIL_MM = 1.524;
    /** 50 mil expressed in millimetres. */
    public static final double SPACING_50_MIL_MM = 1.27;
    public static final float MM_PER_INCH = 25.4f;

    /**
     * 2480 px wide at 300 dpi gives 2480 / 300 * 25.4 ≈ 209.97 mm.
     */
    public static Double[] getPageSizeMm(Bitmap bitmap, int dpi) {
        return new Double[]{
                bitmap.getWidth() / (double) dpi * MM_PER_INCH,
                bitmap.getHeight() / (double) dpi * MM_PER_INCH
        };
    }

    /**
     * pageSize / dotSpecification is the page length in dot units. With 210 mm at 1.524, that is
     * ≈137.8, so dot 68.9 on a 1000 px background maps to 500.
     */
    public static float scaleDotToBackground(float dotPoint, int bgSize, double pageSize, double dotSpecification) {
        return dotPoint * (1.0f * bgSize) / (float) (pageSize / dotSpecification);
    }

    /** Combines the integer part with the fractional part given in hundredths. */
    public static float computeDotCoordinate(int x, int fx) {
        // x = 12 and fx = 35 give 12.35.
        return x + (fx / 100.0f);
    }
}
