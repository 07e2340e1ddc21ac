/*
 * Line chart that draws the same pair of markers as StudyReportLineChart but holds them only
 * through weak references. Once a marker is collected, its reference returns null and drawMarkers
 * draws nothing, so the caller must keep strong references to both markers for as long as they
 * should show. For each highlight inside the view it draws the score marker at the value's
 * position and the round marker centered on the data point's circle.
 */
package com.orange.note.home.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.lang.ref.WeakReference;

public class WeakMarkerLineChart extends LineChart {
    /**
     * These start as empty references, so hasNoMarkers is true and drawing is skipped until the
     * setters run.
     */
    private WeakReference<RoundMarkerView> roundMarkerRef = new WeakReference<>(null);
    private WeakReference<ScoreMarkerView> lineChartMarkerRef = new WeakReference<>(null);

    public WeakMarkerLineChart(Context context) {
        super(context);
    }

    public boolean hasNoMarkers() {
        return lineChartMarkerRef.get() == null && roundMarkerRef.get() == null;
    }

    @Override
    protected void drawMarkers(Canvas canvas) {
        RoundMarkerView roundMarkerView = null;
        if (roundMarkerRef != null) {
            roundMarkerView = roundMarkerRef.get();
        }
        ScoreMarkerView lineChartMarkerView = null;
        if (lineChartMarkerRef != null) {
            lineChartMarkerView = lineChartMarkerRef.get();
        }

        if (lineChartMarkerView != null && roundMarkerView != null && isDrawMarkersEnabled() && valuesToHighlight()) {
            for (int i = 0; i < mIndicesToHighlight.length; i++) {
                Highlight highlight = mIndicesToHighlight[i];
                LineData lineData = (LineData) this.mData;
                IDataSet dataSet = lineData.getDataSetByIndex(highlight.getDataSetIndex());
                Entry e = mData.getEntryForHighlight(mIndicesToHighlight[i]);

                int entryIndex = dataSet.getEntryIndex(e);

                // Leaves out entries the X animation has not yet reached, e.g. index 7 of 10
                // entries at phase 0.5.
                if (e == null || entryIndex > dataSet.getEntryCount() * mAnimator.getPhaseX())
                    continue;

                float[] pos = getMarkerPosition(highlight);

                // check bounds
                LineDataSet lineDataSet = (LineDataSet) getLineData().getDataSetByIndex(highlight.getDataSetIndex());
                if (!mViewPortHandler.isInBounds(pos[0], pos[1])) {
                    continue;
                }

                // callbacks to update the content
                lineChartMarkerView.refreshContent(e, highlight);
                // draw the marker
                lineChartMarkerView.draw(canvas, pos[0], pos[1]);

                float circleRadius = lineDataSet.getCircleRadius();
                roundMarkerView.refreshContent(e, highlight);
                // x moves left by half the marker width and y up by its height minus the circle
                // radius, so the marker's bottom meets the circle's lower edge.
                roundMarkerView.draw(canvas, pos[0] - (roundMarkerView.getWidth() / 2f), pos[1] + circleRadius - roundMarkerView.getHeight());
            }
        }

    }

    public void setLineChartMarkerView(ScoreMarkerView lineChartMarkerView) {
        // Each call replaces the reference; passing null clears that marker.
        this.lineChartMarkerRef = new WeakReference<>(lineChartMarkerView);
    }

    public void setRoundMarkerView(RoundMarkerView roundMarkerView) {
        this.roundMarkerRef = new WeakReference<>(roundMarkerView);
    }

    public WeakMarkerLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeakMarkerLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
