// Stand-in for MPAndroidChart 3.x (com.github.PhilJay:MPAndroidChart), which no registry here serves: only the members the app calls, drawing the data it is given.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

/** Slices in proportion to the entries' values, with an optional hole and centre text. */
public class PieChart extends Chart<PieData> {
    private boolean mDrawHole = true;
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private boolean mDrawCenterText = true;
    private CharSequence mCenterText = "";
    private boolean mDrawEntryLabels = true;
    private boolean mUsePercentValues;
    /**
     * Only stored: the stub has no drag-to-rotate gesture, unlike MPAndroidChart, and slices
     * always start at 270 degrees.
     */
    private boolean mRotationEnabled = true;
    private int mHoleColor = Color.WHITE;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircleBox = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public boolean isDrawHoleEnabled() {
        return mDrawHole;
    }

    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
    }

    public CharSequence getCenterText() {
        return mCenterText;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return mUsePercentValues;
    }

    public float getTransparentCircleRadius() {
        return mTransparentCircleRadiusPercent;
    }

    public boolean isRotationEnabled() {
        return mRotationEnabled;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        float sum = mData.getYValueSum();
        float size = Math.min(getWidth(), getHeight()) - Utils.convertDpToPixel(8f) - set.getSelectionShift();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mViewPortHandler.restrainViewPort(0f, 0f, 0f, 0f);
        mCircleBox.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
        float angle = 270f;
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = sum == 0f ? 0f : Math.abs(e.getY()) / sum * 360f * mAnimator.getPhaseY();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor(i));
            boolean selected = isHighlighted(i);
            if (selected) {
                // the highlighted slice stands out by the data set's selection shift
                float shift = set.getSelectionShift();
                mShiftBox.set(mCircleBox.left - shift, mCircleBox.top - shift, mCircleBox.right + shift, mCircleBox.bottom + shift);
                canvas.drawArc(mShiftBox, angle, sweep, true, mPaint);
            } else {
                canvas.drawArc(mCircleBox, angle, sweep, true, mPaint);
            }
            double mid = Math.toRadians(angle + sweep / 2f);
            float r = size / 2f * (mDrawHole ? (1f + mHoleRadiusPercent / 100f) / 2f : 0.6f);
            float tx = cx + (float) Math.cos(mid) * r;
            float ty = cy + (float) Math.sin(mid) * r;
            if (set.isDrawValuesEnabled() && sweep > 0f) {
                float value = mUsePercentValues && sum != 0f ? e.getY() / sum * 100f : e.getY();
                mPaint.setColor(set.getValueTextColor(i));
                mPaint.setTextSize(set.getValueTextSize());
                mPaint.setTypeface(set.getValueTypeface());
                String label = set.getValueFormatter().getPieLabel(value, e);
                if (set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE && Color.alpha(set.getValueTextColor(i)) > 0) {
                    // a line out of the slice's middle, then a level part, the value at its end
                    float edge = size / 2f + (selected ? set.getSelectionShift() : 0f);
                    float bend = edge * (1f + set.getValueLinePart1Length());
                    float cos = (float) Math.cos(mid), sin = (float) Math.sin(mid);
                    float x1 = cx + cos * bend, y1 = cy + sin * bend;
                    float x2 = x1 + (cos >= 0 ? 1 : -1) * edge * set.getValueLinePart2Length();
                    mPaint.setColor(set.isUsingSliceColorAsValueLineColor() ? set.getColor(i) : Color.BLACK);
                    mPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
                    canvas.drawLine(cx + cos * edge, cy + sin * edge, x1, y1, mPaint);
                    canvas.drawLine(x1, y1, x2, y1, mPaint);
                    mPaint.setColor(set.getValueTextColor(i));
                    mPaint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                    canvas.drawText(label, x2, y1 + set.getValueTextSize() / 3f, mPaint);
                    mPaint.setTextAlign(Paint.Align.CENTER);
                } else {
                    canvas.drawText(label, tx, ty, mPaint);
                    ty += set.getValueTextSize();
                }
            }
            if (mDrawEntryLabels && e.getLabel() != null && sweep > 0f) {
                mPaint.setColor(Color.WHITE);
                mPaint.setTextSize(Utils.convertDpToPixel(13f));
                mPaint.setTypeface(null);
                canvas.drawText(e.getLabel(), tx, ty, mPaint);
            }
            angle += sweep;
        }
        if (mDrawHole) {
            // The translucent ring takes the hole colour here, whereas MPAndroidChart paints it in
            // its own transparent-circle colour, white by default.
            mPaint.setColor(mHoleColor);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAlpha(100);
            canvas.drawCircle(cx, cy, size / 2f * mTransparentCircleRadiusPercent / 100f, mPaint);
            mPaint.setAlpha(255);
            canvas.drawCircle(cx, cy, size / 2f * mHoleRadiusPercent / 100f, mPaint);
            if (mDrawCenterText && mCenterText.length() > 0) {
                mPaint.setColor(Color.BLACK);
                mPaint.setTextSize(Utils.convertDpToPixel(12f));
                // The centre text is flattened to a single line through toString, so spans and
                // line breaks are lost, unlike MPAndroidChart, which lays it out with a
                // StaticLayout.
                canvas.drawText(mCenterText.toString(), cx, cy + mPaint.getTextSize() / 3f, mPaint);
            }
        }
    }

    /** The slice under (x, y), by its angle from the centre; outside the circle, none. */
    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        PieDataSet set = mData.getDataSet();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (set == null || Math.hypot(x - cx, y - cy) > mCircleBox.width() / 2f) {
            return null;
        }
        float touch = (float) ((Math.toDegrees(Math.atan2(y - cy, x - cx)) + 90f + 360f) % 360f);
        float sum = mData.getYValueSum();
        float start = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = sum == 0f ? 0f : Math.abs(set.getEntryForIndex(i).getY()) / sum * 360f;
            if (touch >= start && touch < start + sweep) {
                return new Highlight(i, set.getEntryForIndex(i).getY(), 0);
            }
            start += sweep;
        }
        return null;
    }

    private final android.graphics.RectF mShiftBox = new android.graphics.RectF();

    private boolean isHighlighted(int index) {
        Highlight[] highs = getHighlighted();
        if (highs == null) {
            return false;
        }
        for (Highlight h : highs) {
            if (h != null && (int) h.getX() == index) {
                return true;
            }
        }
        return false;
    }
}
