/*
 * Line chart that draws two markers for each highlighted value and can pass touches to one of
 * them. drawMarkers replaces the library's single-marker drawing. For each highlight inside the
 * view it draws the line marker at the value's position and the round marker centered on it, and
 * it draws nothing unless both markers are set. onTouchEvent forwards a touch that lands on the
 * line marker's last drawn area to that marker when it is a BaseMarkerView; otherwise the chart
 * handles the touch.
 */
package com.orange.note.home.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.orange.note.home.widget.marker.BaseMarkerView;

public class StudyReportLineChart extends LineChart {
    private MarkerView lineChartMarkerView;
    private MarkerView roundMarkerView;

    @Override
    protected void drawMarkers(Canvas canvas) {
        MarkerView roundMarkerView = this.roundMarkerView;
        MarkerView lineChartMarkerView = this.lineChartMarkerView;

        if (lineChartMarkerView != null && roundMarkerView != null && isDrawMarkersEnabled() && valuesToHighlight()) {
            for (int i = 0; i < mIndicesToHighlight.length; i++) {
                Highlight highlight = mIndicesToHighlight[i];
                LineData lineData = this.mData;
                IDataSet dataSet = lineData.getDataSetByIndex(highlight.getDataSetIndex());
                Entry e = mData.getEntryForHighlight(mIndicesToHighlight[i]);

                int entryIndex = dataSet.getEntryIndex(e);

                // Skips entries not yet revealed by the X animation: with 10 entries and phase
                // 0.5, any index above 5 is left out.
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
                // Centers the round marker horizontally and puts its bottom edge at the circle's
                // lower edge: position (200, 150), a 20 x 20 marker and radius 4 give the point
                // (190, 134).
                roundMarkerView.draw(canvas, pos[0] - (roundMarkerView.getWidth() / 2f), pos[1] + circleRadius - roundMarkerView.getHeight());

            }
        }

    }

    /**
     * Needs only one marker set, while drawMarkers draws only when both are set.
     */
    private boolean canDrawMarkers() {
        return !hasNoMarkers() && isDrawMarkersEnabled() && valuesToHighlight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canDrawMarkers() && this.lineChartMarkerView instanceof BaseMarkerView) {
            BaseMarkerView baseMarkerView = (BaseMarkerView) this.lineChartMarkerView;
            // The hit area is the marker's drawX/drawY corner plus its view size; a hit is
            // consumed and does not reach the chart's own touch handling.
            Rect rect = new Rect((int) baseMarkerView.drawX, (int) baseMarkerView.drawY, (int) baseMarkerView.drawX + baseMarkerView.getWidth(), (int) baseMarkerView.drawY + baseMarkerView.getHeight());
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                baseMarkerView.dispatchTouchEvent(event);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 返回是否两个都未设置
     */
    public boolean hasNoMarkers() {
        return this.roundMarkerView == null && lineChartMarkerView == null;
    }

    public MarkerView getLineChartMarkerView() {
        return lineChartMarkerView;
    }

    public MarkerView getRoundMarkerView() {
        return roundMarkerView;
    }

    public void setLineChartMarkerView(MarkerView lineChartMarkerView) {
        this.lineChartMarkerView = lineChartMarkerView;
    }

    public void setRoundMarkerView(MarkerView roundMarkerView) {
        this.roundMarkerView = roundMarkerView;
    }

    public StudyReportLineChart(Context context) {
        super(context);
    }

    public StudyReportLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StudyReportLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
