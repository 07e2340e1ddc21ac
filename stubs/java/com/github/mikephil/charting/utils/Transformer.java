// Stand-in for MPAndroidChart 3.x (com.github.PhilJay:MPAndroidChart), which no registry here serves: only the members the app calls, drawing the data it is given.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** Maps values (x, y) to pixels of the content rectangle. */
public class Transformer {
    protected final ViewPortHandler mViewPortHandler;
    private float xMin;
    private float xRange = 1f;
    private float yMin;
    private float yRange = 1f;
    private boolean inverted;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin, boolean inverted) {
        this.xMin = xChartMin;
        this.xRange = deltaX == 0f ? 1f : deltaX;
        this.yMin = yChartMin;
        this.yRange = deltaY == 0f ? 1f : deltaY;
        this.inverted = inverted;
    }

    public float xToPixel(float x) {
        // A plain linear map over the content rectangle; the library's Transformer goes through
        // matrices that also apply zoom and drag, which never happens here.
        return mViewPortHandler.contentLeft() + (x - xMin) / xRange * mViewPortHandler.contentWidth();
    }

    public float yToPixel(float y) {
        float f = (y - yMin) / yRange * mViewPortHandler.contentHeight();
        return inverted ? mViewPortHandler.contentTop() + f : mViewPortHandler.contentBottom() - f;
    }

    public float pixelToX(float px) {
        return xMin + (px - mViewPortHandler.contentLeft()) / Math.max(1f, mViewPortHandler.contentWidth()) * xRange;
    }

    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = xToPixel(pts[i]);
            pts[i + 1] = yToPixel(pts[i + 1]);
        }
    }

    public void rectValueToPixel(RectF r) {
        r.left = xToPixel(r.left);
        r.right = xToPixel(r.right);
        r.top = yToPixel(r.top);
        r.bottom = yToPixel(r.bottom);
    }
}
