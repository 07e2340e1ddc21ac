// Stand-in for MPAndroidChart 3.x (com.github.PhilJay:MPAndroidChart), which no registry here serves: only the members the app calls, drawing the data it is given.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.FSize;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Lays out the x axis ticks and draws its labels, grid lines and line. */
public class XAxisRenderer {
    protected ViewPortHandler mViewPortHandler;
    protected XAxis mXAxis;
    protected Transformer mTrans;
    protected Paint mAxisLabelPaint;
    protected Paint mGridPaint;
    protected Paint mAxisLinePaint;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisLabelPaint.setColor(Color.BLACK);
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
        mAxisLabelPaint.setTextSize(Utils.convertDpToPixel(10f));
        mGridPaint = new Paint();
        mGridPaint.setStyle(Paint.Style.STROKE);
        mAxisLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisLinePaint.setStyle(Paint.Style.STROKE);
    }

    /** Ticks at whole multiples of the granularity (at least 1) between min and max. */
    public void computeAxis(float min, float max) {
        // Steps by granularity (at least 1) and keeps every nth tick, leaving about max(label
        // count, 25); MPAndroidChart instead divides the range by the label count and rounds that
        // interval to a significant digit.
        float step = Math.max(1f, mXAxis.getGranularity());
        int count = 0;
        float first = (float) Math.ceil(min / step) * step;
        for (float v = first; v <= max + 1e-4f; v += step) count++;
        int every = Math.max(1, (int) Math.ceil(count / (float) Math.max(mXAxis.getLabelCount(), count > 25 ? 25 : count)));
        int n = (count + every - 1) / every;
        mXAxis.mEntries = new float[n];
        for (int i = 0; i < n; i++) mXAxis.mEntries[i] = first + i * every * step;
        mXAxis.mEntryCount = n;
        computeSize();
    }

    protected void computeSize() {
        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        String longest = mXAxis.getLongestLabel();
        FSize labelSize = Utils.calcTextSize(mAxisLabelPaint, longest);
        float height = Utils.calcTextHeight(mAxisLabelPaint, "Q");
        FSize rotated = Utils.getSizeOfRotatedRectangleByDegrees(labelSize.width, height, mXAxis.getLabelRotationAngle());
        mXAxis.mLabelWidth = Math.round(labelSize.width);
        mXAxis.mLabelHeight = Math.round(height);
        mXAxis.mLabelRotatedWidth = Math.round(rotated.width);
        mXAxis.mLabelRotatedHeight = Math.round(rotated.height);
    }

    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP || mXAxis.getPosition() == XAxis.XAxisPosition.TOP_INSIDE;
        float y = top ? mViewPortHandler.contentTop() - mXAxis.getYOffset() - mXAxis.mLabelRotatedHeight
                : mViewPortHandler.contentBottom() + mXAxis.getYOffset();
        MPPointF anchor = new MPPointF(0.5f, 0f);
        for (int i = 0; i < mXAxis.mEntries.length; i++) {
            float px = mTrans.xToPixel(mXAxis.mEntries[i]);
            if (mViewPortHandler.isInBoundsX(px)) {
                drawLabel(c, mXAxis.getFormattedLabel(i), px, y, anchor, mXAxis.getLabelRotationAngle());
            }
        }
    }

    /**
     * Ignores the anchor and centres the text by the paint's alignment, whereas the library's
     * drawXAxisValue offsets the label by the anchor.
     */
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Paint.FontMetrics fm = mAxisLabelPaint.getFontMetrics();
        c.save();
        c.translate(x, y);
        if (angleDegrees != 0f) {
            c.rotate(angleDegrees);
        }
        c.drawText(formattedLabel, 0f, -fm.ascent, mAxisLabelPaint);
        c.restore();
    }

    public void renderGridLines(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawGridLinesEnabled()) {
            return;
        }
        mGridPaint.setColor(mXAxis.getGridColor());
        mGridPaint.setStrokeWidth(mXAxis.getGridLineWidth());
        mGridPaint.setPathEffect(mXAxis.getGridDashPathEffect());
        for (float v : mXAxis.mEntries) {
            float px = mTrans.xToPixel(v);
            c.drawLine(px, mViewPortHandler.contentTop(), px, mViewPortHandler.contentBottom(), mGridPaint);
        }
    }

    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawAxisLineEnabled()) {
            return;
        }
        // Sets only the colour; the library also applies the axis line width and dash effect, and
        // draws a line at both edges for BOTH_SIDED, where this stub draws only the bottom.
        mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP || mXAxis.getPosition() == XAxis.XAxisPosition.TOP_INSIDE;
        float y = top ? mViewPortHandler.contentTop() : mViewPortHandler.contentBottom();
        c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mAxisLinePaint);
    }
}
