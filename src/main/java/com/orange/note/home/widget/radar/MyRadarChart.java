/*
 * Adds a filled circle at each entry's position on top of the radar, through the drawExtras
 * override; it draws nothing until setDrawValueCircle(true). Radius and colour are read at each
 * draw, so setters take effect on the next redraw.
 */
package com.orange.note.home.widget.radar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

/**
 * The knowledge-point radar: a radar chart that also marks each value with a filled circle.
 */
public class MyRadarChart extends RadarChart {

    private boolean drawValueCircle;
    /**
     * Held in pixels: both the default and setValueCircleRadius convert from dp, so a radius of 3
     * means 3dp.
     */
    private float valueCircleRadius = Utils.convertDpToPixel(3f);
    private int valueCircleColor = 0xFF279FFE;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyRadarChart(Context context) {
        super(context);
    }

    public MyRadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRadarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawValueCircle(boolean draw) {
        drawValueCircle = draw;
    }

    /** Radius in dp. */
    public void setValueCircleRadius(float radius) {
        valueCircleRadius = Utils.convertDpToPixel(radius);
    }

    public void setValueCircleColor(int color) {
        valueCircleColor = color;
    }

    @Override
    protected void drawExtras(Canvas canvas) {
        if (!drawValueCircle) {
            return;
        }
        // Style and colour are set on every pass because the paint is reused across draws and the
        // colour may have changed.
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(valueCircleColor);
        // Every entry of every data set gets a circle, all in the one colour.
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IRadarDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                MPPointF p = getEntryPosition(s, i);
                canvas.drawCircle(p.x, p.y, valueCircleRadius, circlePaint);
            }
        }
    }
}
