// Stand-in for MPAndroidChart 3.x (com.github.PhilJay:MPAndroidChart), which no registry here serves: only the members the app calls, drawing the data it is given.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

/** A chart with an x axis and left and right y axes: grid, labels, then the data. */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    protected XAxisRenderer mXAxisRenderer;
    /**
     * The grid background flag is only stored and no background is ever drawn here, unlike
     * MPAndroidChart, which fills the content area when it is set.
     */
    protected boolean mDrawGridBackground;
    /**
     * The scale, pinch, double-tap and drag flags are only stored: this stub handles no drag or
     * zoom gesture, unlike MPAndroidChart, whose touch listener pans and scales the chart by them.
     */
    protected boolean mScaleXEnabled = true;
    protected boolean mScaleYEnabled = true;
    protected boolean mPinchZoomEnabled;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mDragEnabled = true;
    protected float mScaleX = 1f;
    protected float mZoomPivot;
    private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint();

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    public boolean isInverted(YAxis.AxisDependency axis) {
        return getAxis(axis).isInverted();
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    public XAxisRenderer getRendererXAxis() {
        return mXAxisRenderer;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return mDoubleTapToZoomEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /** Zooms in on x by scaleX (the y scale is not used) keeping pixel x in place (before layout: the left edge). */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        mScaleX = Math.max(1f, mScaleX * scaleX);
        mZoomPivot = getWidth() > 0 ? Math.max(0f, Math.min(1f, x / getWidth())) : 0f;
        invalidate();
    }

    /** Extra room on the x axis around the data (half a bar for bars). */
    protected float xSpace() {
        return 0f;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        float xMin = mData.getXMin() - xSpace();
        float xMax = mData.getXMax() + xSpace();
        mXAxis.calculate(xMin, xMax);
        float range = mXAxis.mAxisMaximum - mXAxis.mAxisMinimum;
        float visibleXMin = mXAxis.mAxisMinimum + (range - range / mScaleX) * mZoomPivot;
        float visibleXMax = visibleXMin + range / mScaleX;
        float dataYMin = Math.min(0f, mData.getYMin());
        float dataYMax = mData.getYMax();
        dataYMax = dataYMax + Math.abs(dataYMax - dataYMin) * 0.1f;
        mAxisLeft.calculate(dataYMin, dataYMax);
        mAxisRight.calculate(dataYMin, dataYMax);
        computeYEntries(mAxisLeft);
        computeYEntries(mAxisRight);

        mXAxisRenderer.computeAxis(visibleXMin, visibleXMax);
        float offLeft = mExtraLeftOffset + yAxisWidth(mAxisLeft);
        float offRight = mExtraRightOffset + yAxisWidth(mAxisRight);
        float labels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() ? mXAxis.mLabelRotatedHeight + mXAxis.getYOffset() : 0f;
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float offTop = mExtraTopOffset + Utils.convertDpToPixel(10f) + (top ? labels : 0f);
        float offBottom = mExtraBottomOffset + Utils.convertDpToPixel(4f) + (top ? 0f : labels);
        mViewPortHandler.restrainViewPort(offLeft, offTop, offRight, offBottom);
        mLeftAxisTransformer.prepareMatrixValuePx(visibleXMin, visibleXMax - visibleXMin,
                mAxisLeft.mAxisMaximum - mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMinimum, mAxisLeft.isInverted());
        mRightAxisTransformer.prepareMatrixValuePx(visibleXMin, visibleXMax - visibleXMin,
                mAxisRight.mAxisMaximum - mAxisRight.mAxisMinimum, mAxisRight.mAxisMinimum, mAxisRight.isInverted());

        mXAxisRenderer.renderGridLines(canvas);
        drawYAxis(canvas, mAxisLeft, mLeftAxisTransformer, true);
        drawYAxis(canvas, mAxisRight, mRightAxisTransformer, false);
        mXAxisRenderer.renderAxisLine(canvas);
        int save = canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        drawData(canvas);
        canvas.restoreToCount(save);
        drawValues(canvas);
        mXAxisRenderer.renderAxisLabels(canvas);
    }

    protected abstract void drawData(Canvas canvas);

    protected void drawValues(Canvas canvas) {
    }

    /** labelCount evenly spaced values from the axis minimum to its maximum. */
    private void computeYEntries(YAxis axis) {
        int count = axis.getLabelCount();
        axis.mEntries = new float[count];
        // The labels sit at exactly labelCount evenly spaced values from the axis minimum to its
        // maximum. MPAndroidChart instead rounds the step to a round number and treats the count
        // as approximate unless the labels are forced.
        float step = (axis.mAxisMaximum - axis.mAxisMinimum) / Math.max(1, count - 1);
        for (int i = 0; i < count; i++) axis.mEntries[i] = axis.mAxisMinimum + step * i;
        axis.mEntryCount = count;
    }

    private float yAxisWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return Utils.convertDpToPixel(4f);
        }
        mAxisPaint.setTextSize(axis.getTextSize());
        mAxisPaint.setTypeface(axis.getTypeface());
        float max = 0f;
        for (int i = 0; i < axis.mEntries.length; i++) max = Math.max(max, mAxisPaint.measureText(axis.getFormattedLabel(i)));
        return max + axis.getXOffset() * 2f;
    }

    private void drawYAxis(Canvas c, YAxis axis, Transformer trans, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        mGridPaint.setStyle(Paint.Style.STROKE);
        if (axis.isDrawGridLinesEnabled()) {
            mGridPaint.setColor(axis.getGridColor());
            mGridPaint.setPathEffect(axis.getGridDashPathEffect());
            for (float v : axis.mEntries) {
                float py = trans.yToPixel(v);
                c.drawLine(mViewPortHandler.contentLeft(), py, mViewPortHandler.contentRight(), py, mGridPaint);
            }
        }
        float x = left ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
        if (axis.isDrawAxisLineEnabled()) {
            mGridPaint.setColor(axis.getAxisLineColor());
            mGridPaint.setPathEffect(null);
            c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mGridPaint);
        }
        if (axis.isDrawLabelsEnabled()) {
            mAxisPaint.setColor(axis.getTextColor());
            mAxisPaint.setTextSize(axis.getTextSize());
            mAxisPaint.setTypeface(axis.getTypeface());
            mAxisPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float lx = left ? x - axis.getXOffset() : x + axis.getXOffset();
            for (int i = 0; i < axis.mEntries.length; i++) {
                float py = trans.yToPixel(axis.mEntries[i]) + axis.getTextSize() / 3f;
                c.drawText(axis.getFormattedLabel(i), lx, py, mAxisPaint);
            }
        }
    }

    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) {
            return null;
        }
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            Transformer trans = getTransformer(set.getAxisDependency());
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float px = trans.xToPixel(e.getX());
                float py = trans.yToPixel(e.getY());
                float d = Math.abs(px - x) * 1000f + Math.abs(py - y);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return best;
    }

    @Override
    protected float[] getMarkerPosition(Highlight high) {
        IDataSet<? extends Entry> set = mData.getDataSetByIndex(high.getDataSetIndex());
        Transformer trans = getTransformer(set == null ? YAxis.AxisDependency.LEFT : set.getAxisDependency());
        Entry e = mData.getEntryForHighlight(high);
        float[] pos = new float[] {e.getX(), e.getY() * mAnimator.getPhaseY()};
        trans.pointValuesToPixel(pos);
        high.setDraw(pos[0], pos[1]);
        return pos;
    }
}
