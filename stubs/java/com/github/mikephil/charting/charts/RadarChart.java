// Stand-in for MPAndroidChart 3.x (com.github.PhilJay:MPAndroidChart), which no registry here serves: only the members the app calls, drawing the data it is given.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

/**
 * A radar (spider) chart: one spoke per entry index, the web rings at the y axis' label steps, each
 * data set as a polygon (filled if asked), the x labels at the spoke ends and the y labels along
 * the first spoke. A tap highlights the spoke nearest its angle.
 */
public class RadarChart extends Chart<RadarData> {

    private final YAxis mYAxis = new YAxis();
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private int mWebColor = Color.rgb(122, 122, 122);
    private int mWebColorInner = Color.rgb(122, 122, 122);
    /**
     * Spokes and rings share this one fixed 1 dp width, while the library keeps separate, settable
     * widths for the outer and inner web.
     */
    private final float mWebLineWidth = Utils.convertDpToPixel(1f);
    protected final Paint mWebPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getYAxis() {
        return mYAxis;
    }

    public void setWebColor(int color) {
        mWebColor = color;
    }

    public int getWebColor() {
        return mWebColor;
    }

    public void setWebColorInner(int color) {
        mWebColorInner = color;
    }

    public int getWebColorInner() {
        return mWebColorInner;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    public boolean isRotationEnabled() {
        return mRotationEnabled;
    }

    public float getRotationAngle() {
        return mRotationAngle;
    }

    /** The angle between two spokes. */
    public float getSliceAngle() {
        int count = mData == null ? 0 : maxEntryCount();
        return 360f / Math.max(1, count);
    }

    private int maxEntryCount() {
        int max = 0;
        for (IRadarDataSet set : mData.getDataSets()) {
            max = Math.max(max, set.getEntryCount());
        }
        return max;
    }

    /**
     * This is the middle of the whole view, while the library uses the centre of the chart's
     * content rectangle.
     */
    public MPPointF getCenterOffsets() {
        return new MPPointF(getWidth() / 2f, getHeight() / 2f);
    }

    /** The web's radius: the view less room for the x labels around it. */
    public float getRadius() {
        // This leaves 2.5 x-axis text sizes of room for the labels. For example, a 400 by 300 view
        // with 30 px text gives 150 - 75 = 75. The library instead takes half the smaller side of
        // its content rectangle.
        float room = mXAxis.getTextSize() * 2.5f;
        return Math.max(0f, Math.min(getWidth(), getHeight()) / 2f - room);
    }

    private float yMin() {
        return mYAxis.isAxisMinCustom() ? mYAxis.getAxisMinimum() : Math.min(0f, mData.getYMin());
    }

    private float yMax() {
        return mYAxis.isAxisMaxCustom() ? mYAxis.getAxisMaximum() : mData.getYMax();
    }

    /** Pixels per y unit. */
    public float getFactor() {
        float range = yMax() - yMin();
        return range <= 0f ? 0f : getRadius() / range;
    }

    /** The point at distance from the centre along the spoke at the angle (degrees). */
    public MPPointF getPosition(MPPointF center, float distance, float angle) {
        double rad = Math.toRadians(angle);
        return new MPPointF(center.x + distance * (float) Math.cos(rad), center.y + distance * (float) Math.sin(rad));
    }

    /** The point of entry index of the data set at its value. */
    public MPPointF getEntryPosition(int dataSetIndex, int index) {
        IRadarDataSet set = mData.getDataSetByIndex(dataSetIndex);
        RadarEntry e = set.getEntryForIndex(index);
        float distance = (e.getY() - yMin()) * getFactor() * mAnimator.getPhaseY();
        return getPosition(getCenterOffsets(), distance, getSliceAngle() * index + mRotationAngle);
    }

    /** The spoke index nearest the angle (degrees, as measured from the centre). */
    public int getIndexForAngle(float angle) {
        float a = ((angle - mRotationAngle) % 360f + 360f) % 360f;
        int count = Math.max(1, maxEntryCount());
        return Math.round(a / getSliceAngle()) % count;
    }

    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null || maxEntryCount() == 0) {
            return null;
        }
        MPPointF c = getCenterOffsets();
        float dist = (float) Math.hypot(x - c.x, y - c.y);
        // Touches up to 1.2 radii out still highlight here, while the library's radar highlighter
        // gives no highlight beyond the radius itself.
        if (dist > getRadius() * 1.2f) {
            return null;
        }
        float angle = (float) Math.toDegrees(Math.atan2(y - c.y, x - c.x));
        // This always highlights data set 0 at the nearest spoke, while the library picks the data
        // set whose value lies closest to the touch.
        return new Highlight(getIndexForAngle(angle), 0, -1);
    }

    @Override
    protected float[] getMarkerPosition(Highlight high) {
        MPPointF p = getEntryPosition(high.getDataSetIndex(), (int) high.getX());
        high.setDraw(p.x, p.y);
        return new float[] {p.x, p.y};
    }

    @Override
    protected void drawChart(Canvas canvas) {
        mViewPortHandler.restrainViewPort(0f, 0f, 0f, 0f);
        drawWeb(canvas);
        // Values are never written next to the points here, even when a data set has value drawing
        // enabled, unlike the library's radar renderer.
        for (IRadarDataSet set : mData.getDataSets()) {
            drawDataSet(canvas, set);
        }
        drawHighlightIndicators(canvas);
        drawLabels(canvas);
        drawExtras(canvas);
    }

    /** Cross lines through each highlighted value, where its data set asks for them. */
    private void drawHighlightIndicators(Canvas canvas) {
        if (!valuesToHighlight()) {
            return;
        }
        for (Highlight h : mIndicesToHighlight) {
            IRadarDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
            if (set == null || !set.isDrawHighlightIndicatorsEnabled() || mData.getEntryForHighlight(h) == null) {
                continue;
            }
            MPPointF p = getEntryPosition(h.getDataSetIndex(), (int) h.getX());
            mDataPaint.setStyle(Paint.Style.STROKE);
            mDataPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
            mDataPaint.setColor(set.getColor() == Color.TRANSPARENT ? Color.GRAY : set.getColor());
            canvas.drawLine(p.x, 0f, p.x, getHeight(), mDataPaint);
            canvas.drawLine(0f, p.y, getWidth(), p.y, mDataPaint);
        }
    }

    /** Drawn after the data and labels, before the marker. */
    protected void drawExtras(Canvas canvas) {
    }

    private void drawWeb(Canvas canvas) {
        MPPointF c = getCenterOffsets();
        int count = maxEntryCount();
        float slice = getSliceAngle();
        float radius = getRadius();
        mWebPaint.setStyle(Paint.Style.STROKE);
        mWebPaint.setStrokeWidth(mWebLineWidth);
        mWebPaint.setColor(mWebColor);
        for (int i = 0; i < count; i++) {
            MPPointF p = getPosition(c, radius, slice * i + mRotationAngle);
            canvas.drawLine(c.x, c.y, p.x, p.y, mWebPaint);
        }
        mWebPaint.setColor(mWebColorInner);
        int rings = Math.max(1, mYAxis.getLabelCount() - 1);
        for (int r = 1; r <= rings; r++) {
            float dist = radius * r / rings;
            Path ring = new Path();
            for (int i = 0; i < count; i++) {
                MPPointF p = getPosition(c, dist, slice * i + mRotationAngle);
                if (i == 0) {
                    ring.moveTo(p.x, p.y);
                } else {
                    ring.lineTo(p.x, p.y);
                }
            }
            ring.close();
            canvas.drawPath(ring, mWebPaint);
        }
    }

    private void drawDataSet(Canvas canvas, IRadarDataSet set) {
        if (set.getEntryCount() == 0) {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < set.getEntryCount(); i++) {
            MPPointF p = getEntryPosition(mData.getDataSets().indexOf(set), i);
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        path.close();
        if (set.isDrawFilledEnabled()) {
            mDataPaint.setStyle(Paint.Style.FILL);
            mDataPaint.setColor(set.getFillColor());
            canvas.drawPath(path, mDataPaint);
        }
        mDataPaint.setStyle(Paint.Style.STROKE);
        mDataPaint.setStrokeWidth(set.getLineWidth());
        mDataPaint.setColor(set.getColor());
        canvas.drawPath(path, mDataPaint);
    }

    private void drawLabels(Canvas canvas) {
        MPPointF c = getCenterOffsets();
        float slice = getSliceAngle();
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mLabelPaint.setTextAlign(Paint.Align.CENTER);
            mLabelPaint.setColor(mXAxis.getTextColor());
            mLabelPaint.setTextSize(mXAxis.getTextSize());
            float offset = mLabelPaint.getTextSize();
            for (int i = 0; i < maxEntryCount(); i++) {
                MPPointF p = getPosition(c, getRadius() + offset, slice * i + mRotationAngle);
                String[] lines = mXAxis.getValueFormatter().getFormattedValue(i).split("\n");
                float y = p.y - (lines.length - 1) * offset / 2f + offset / 3f;
                for (String line : lines) {
                    canvas.drawText(line, p.x, y, mLabelPaint);
                    y += offset;
                }
            }
        }
        if (mYAxis.isEnabled() && mYAxis.isDrawLabelsEnabled()) {
            mLabelPaint.setTextAlign(Paint.Align.LEFT);
            mLabelPaint.setColor(mYAxis.getTextColor());
            mLabelPaint.setTextSize(mYAxis.getTextSize());
            int steps = Math.max(1, mYAxis.getLabelCount() - 1);
            for (int r = 0; r <= steps; r++) {
                float value = yMin() + (yMax() - yMin()) * r / steps;
                MPPointF p = getPosition(c, getRadius() * r / steps, mRotationAngle);
                canvas.drawText(mYAxis.getValueFormatter().getFormattedValue(value), p.x + 4f, p.y, mLabelPaint);
            }
        }
    }
}
