/*
 * Draws chart x-axis labels that may hold line breaks. computeSize finds the widest line of the
 * longest label and multiplies the single-line height by the number of lines, so the axis reserves
 * room for stacked text. drawLabel then draws every label through Utils.drawMultilineText with
 * multilinePaint. That paint is shared state: drawLabel copies color, size and typeface onto it
 * from mAxisLabelPaint before each draw, so computeSize picks the widest line using whatever
 * settings the last draw left.
 */
package com.orange.note.home.widget.chart;

import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextUtils;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.FSize;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * 描述:  多行横坐标 <br>
 */
public class MultilineXAxisRenderer extends XAxisRenderer {

    /**
     * Separate TextPaint handed to Utils.drawMultilineText; copied once from the axis paint here
     * and resynced at the start of each drawLabel call.
     */
    private final TextPaint multilinePaint;

    public MultilineXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);

        multilinePaint = new TextPaint(mAxisLabelPaint);
    }

    /**
     * Null or empty text counts as a single line; only "\n" splits a label.
     */
    private boolean isMultiline(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return text.contains("\n");
    }

    @Override
    protected void computeSize() {

        // Example: for the longest label "Ch1\nIntroduction", lines becomes 2 and the loop
        // replaces longest with "Introduction", the wider of the two lines.
        String longest = mXAxis.getLongestLabel();
        int lines = 1;
        if (isMultiline(longest)) {
            String[] array = longest.split("\n");
            lines = array.length;
            FSize maxSize = null;
            for (String item : array) {
                FSize tempSize = Utils.calcTextSize(multilinePaint, item);
                // On equal widths the earlier line wins, because only a strictly greater width
                // replaces it.
                if (maxSize == null || tempSize.width > maxSize.width) {
                    longest = item;
                    maxSize = tempSize;
                }
            }
            // Only the width comparison was needed here; the winning line is measured again below
            // with the axis paint.
            FSize.recycleInstance(maxSize);
        }

        // The axis typeface and size must be on the paint before measuring, or the width and
        // height would come from stale settings.
        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());

        final FSize labelSize = Utils.calcTextSize(mAxisLabelPaint, longest);

        final float labelWidth = labelSize.width;
        // Height is the line count times the height of one line; for example, 3 lines at 12px give
        // 36px.
        final float labelHeight = lines * Utils.calcTextHeight(mAxisLabelPaint, "Q");

        // The bounding box of the label rotated by the axis angle, so rotated labels also get
        // enough room.
        final FSize labelRotatedSize = Utils.getSizeOfRotatedRectangleByDegrees(
                labelWidth, labelHeight, mXAxis.getLabelRotationAngle());

        // Sizes are rounded to whole pixels and stored on the axis, where the chart reads them
        // when laying out the label area.
        mXAxis.mLabelWidth = Math.round(labelWidth);
        mXAxis.mLabelHeight = Math.round(labelHeight);
        mXAxis.mLabelRotatedWidth = Math.round(labelRotatedSize.width);
        mXAxis.mLabelRotatedHeight = Math.round(labelRotatedSize.height);

        FSize.recycleInstance(labelRotatedSize);
        FSize.recycleInstance(labelSize);
    }

    @Override
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor,
                             float angleDegrees) {

        // Re-copy the axis paint settings so labels follow any change made to the axis after
        // construction.
        multilinePaint.setColor(mAxisLabelPaint.getColor());
        multilinePaint.setTextSize(mAxisLabelPaint.getTextSize());
        multilinePaint.setTypeface(mAxisLabelPaint.getTypeface());

        // Both branches draw with drawMultilineText and differ only in how they measure and in the
        // anchor's y (0.2 against 0.1). The anchor argument passed in is not used.
        if (this.isMultiline(formattedLabel)) {

            String[] array = formattedLabel.split("\n");
            FSize maxSize = null;
            for (String item : array) {
                FSize tempSize = Utils.calcTextSize(multilinePaint, item);
                if (maxSize == null || tempSize.width > maxSize.width) {
                    maxSize = tempSize;
                }
            }
            // The layout width is the widest line plus 10%, giving a margin so lines are not
            // wrapped again; a 50px widest line gets a 55px layout.
            Utils.drawMultilineText(
                    c, formattedLabel, x, y,
                    multilinePaint, new FSize(1.1f * maxSize.width, maxSize.height),
                    new MPPointF(0.2f, 0.2f), angleDegrees);

        } else {

            // A plain label is measured as one line and drawn the same way.
            FSize textSize = Utils.calcTextSize(multilinePaint, formattedLabel);
            Utils.drawMultilineText(
                    c, formattedLabel, x, y,
                    multilinePaint, new FSize(1.1f * textSize.width, textSize.height),
                    new MPPointF(0.2f, 0.1f), angleDegrees);
        }
    }
}
