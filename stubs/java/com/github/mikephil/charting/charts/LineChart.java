// Stand-in for MPAndroidChart 3.x (com.github.PhilJay:MPAndroidChart), which no registry here serves: only the members the app calls, drawing the data it is given.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;

/** Each data set as a line through its points, with optional fill, circles and values. */
public class LineChart extends BarLineChartBase<LineData> {
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LineData getLineData() {
        return mData;
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            ILineDataSet set = mData.getDataSetByIndex(i);
            if (set.getEntryCount() == 0) {
                continue;
            }
            float[] pts = points(set);
            // Every line is built from straight segments, whereas MPAndroidChart also draws the
            // cubic and stepped modes a data set can choose.
            Path path = new Path();
            for (int j = 0; j < pts.length; j += 2) {
                if (j == 0) path.moveTo(pts[0], pts[1]);
                else path.lineTo(pts[j], pts[j + 1]);
            }
            LineDataSet line = set instanceof LineDataSet ? (LineDataSet) set : null;
            if (line != null && line.isDrawFilledEnabled() && pts.length >= 4) {
                Path fill = new Path(path);
                // The fill always runs down to the content bottom, whereas MPAndroidChart fills to
                // the line its fill formatter gives, which by default is y = 0 when the data
                // crosses zero.
                float bottom = mViewPortHandler.contentBottom();
                fill.lineTo(pts[pts.length - 2], bottom);
                fill.lineTo(pts[0], bottom);
                fill.close();
                Drawable drawable = line.getFillDrawable();
                if (drawable != null) {
                    int save = canvas.save();
                    canvas.clipPath(fill);
                    drawable.setBounds((int) mViewPortHandler.contentLeft(), (int) mViewPortHandler.contentTop(),
                            (int) mViewPortHandler.contentRight(), (int) bottom);
                    drawable.draw(canvas);
                    canvas.restoreToCount(save);
                } else {
                    mLinePaint.setStyle(Paint.Style.FILL);
                    // The fill takes the line colour here, while MPAndroidChart uses the data
                    // set's own fill colour, a light blue by default, at this alpha of 85.
                    mLinePaint.setColor(set.getColor());
                    mLinePaint.setAlpha(85);
                    canvas.drawPath(fill, mLinePaint);
                }
            }
            mLinePaint.setStyle(Paint.Style.STROKE);
            mLinePaint.setColor(set.getColor());
            mLinePaint.setStrokeWidth(set.getLineWidth());
            canvas.drawPath(path, mLinePaint);
            if (line == null || line.isDrawCirclesEnabled()) {
                mLinePaint.setStyle(Paint.Style.FILL);
                for (int j = 0; j < pts.length; j += 2) {
                    mLinePaint.setColor(line == null ? set.getColor() : line.getCircleColor());
                    canvas.drawCircle(pts[j], pts[j + 1], set.getCircleRadius(), mLinePaint);
                    if (line != null && line.getCircleHoleRadius() > 0f) {
                        // The hole is always white and is drawn whenever its radius is above zero,
                        // unlike MPAndroidChart, which uses the set's circle hole colour and its
                        // draw-hole switch.
                        mLinePaint.setColor(0xffffffff);
                        canvas.drawCircle(pts[j], pts[j + 1], Math.min(line.getCircleHoleRadius(), set.getCircleRadius()), mLinePaint);
                    }
                }
            }
        }
        drawHighlightLines(canvas);
    }

    private void drawHighlightLines(Canvas canvas) {
        if (!valuesToHighlight()) {
            return;
        }
        for (Highlight h : mIndicesToHighlight) {
            ILineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
            Entry e = mData.getEntryForHighlight(h);
            if (!(set instanceof LineDataSet) || e == null) {
                continue;
            }
            LineDataSet line = (LineDataSet) set;
            float[] pos = getMarkerPosition(h);
            mLinePaint.setStyle(Paint.Style.STROKE);
            // A fixed grey is used here, while MPAndroidChart draws highlight lines in the data
            // set's highlight colour, orange by default.
            mLinePaint.setColor(0xffbbbbbb);
            mLinePaint.setStrokeWidth(line.getHighlightLineWidth());
            if (line.isVerticalHighlightIndicatorEnabled()) {
                canvas.drawLine(pos[0], mViewPortHandler.contentTop(), pos[0], mViewPortHandler.contentBottom(), mLinePaint);
            }
            if (line.isHorizontalHighlightIndicatorEnabled()) {
                canvas.drawLine(mViewPortHandler.contentLeft(), pos[1], mViewPortHandler.contentRight(), pos[1], mLinePaint);
            }
        }
    }

    private float[] points(ILineDataSet set) {
        int count = (int) Math.ceil(set.getEntryCount() * mAnimator.getPhaseX());
        float[] pts = new float[count * 2];
        for (int j = 0; j < count; j++) {
            Entry e = set.getEntryForIndex(j);
            pts[j * 2] = e.getX();
            pts[j * 2 + 1] = e.getY() * mAnimator.getPhaseY();
        }
        Transformer trans = getTransformer(set.getAxisDependency());
        trans.pointValuesToPixel(pts);
        return pts;
    }

    @Override
    protected void drawValues(Canvas canvas) {
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            ILineDataSet set = mData.getDataSetByIndex(i);
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            mValuePaint.setColor(set.getValueTextColor());
            mValuePaint.setTextSize(set.getValueTextSize());
            float[] pts = points(set);
            for (int j = 0; j < pts.length; j += 2) {
                if (mViewPortHandler.isInBoundsX(pts[j])) {
                    String text = set.getValueFormatter().getPointLabel(set.getEntryForIndex(j / 2));
                    canvas.drawText(text, pts[j], pts[j + 1] - set.getCircleRadius() - 4f, mValuePaint);
                }
            }
        }
    }
}
