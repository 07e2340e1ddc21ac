package com.orange.note.home.widget.radar;

import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

/**
 * The x labels of a radar chart with the boxes they are drawn in (one per spoke, in entry order),
 * laid out as the chart lays them out: centred past the spoke's end, one line per label line.
 */
public final class RadarLabelBuilder {

    private RadarLabelBuilder() {
    }

    public static List<RadarLabel> buildLabels(RadarChart chart) {
        List<RadarLabel> labels = new ArrayList<>();
        if (chart == null || chart.getData() == null) {
            return labels;
        }
        Paint paint = new Paint();
        paint.setTextSize(chart.getXAxis().getTextSize());
        float lineHeight = paint.getTextSize();
        MPPointF center = chart.getCenterOffsets();
        int count = 0;
        for (int s = 0; s < chart.getData().getDataSetCount(); s++) {
            count = Math.max(count, chart.getData().getDataSetByIndex(s).getEntryCount());
        }
        for (int i = 0; i < count; i++) {
            String text = chart.getXAxis().getValueFormatter().getFormattedValue(i);
            String[] lines = text.split("\n");
            float width = 0f;
            for (String line : lines) {
                width = Math.max(width, paint.measureText(line));
            }
            MPPointF p = chart.getPosition(center, chart.getRadius() + lineHeight,
                    chart.getSliceAngle() * i + chart.getRotationAngle());
            float height = lines.length * lineHeight;
            // a little slack around the text, so a finger need not hit the glyphs exactly
            float slack = lineHeight / 2f;
            RectF box = new RectF(p.x - width / 2f - slack, p.y - height / 2f - slack,
                    p.x + width / 2f + slack, p.y + height / 2f + slack);
            labels.add(new RadarLabel(i, text, box));
        }
        return labels;
    }
}
