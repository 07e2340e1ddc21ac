/*
 * Draws bar chart data sets as bars whose two top corners are rounded. drawDataSet follows the
 * library's bar drawing order. It first draws optional full-height shadows for the visible
 * entries. It then feeds the set's BarBuffer, converts it to pixels and draws each bar as a
 * rounded path with its color, any gradient and an optional border. rectBuffer is reused across
 * shadow iterations, while each bar gets a new RectF and Path.
 */
package com.orange.note.home.widget.roundedbar;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * 描述:  圆角矩形柱状图 <br>
 */
public class RoundedBarChartRenderer extends BarChartRenderer {

    /**
     * Scratch rectangle for shadows only: left and right are set per entry, then top and bottom
     * come from the content area.
     */
    private RectF rectBuffer = new RectF();

    public RoundedBarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {

        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

        mBarBorderPaint.setColor(dataSet.getBarBorderColor());
        mBarBorderPaint.setStrokeWidth(Utils.convertDpToPixel(dataSet.getBarBorderWidth()));

        // A border width of 0 or less skips the border stroke entirely.
        final boolean drawBorder = dataSet.getBarBorderWidth() > 0f;

        float phaseX = mAnimator.getPhaseX();
        float phaseY = mAnimator.getPhaseY();

        // draw the bar shadow before the values
        if (mChart.isDrawBarShadowEnabled()) {
            mShadowPaint.setColor(dataSet.getBarShadowColor());

            BarData barData = mChart.getBarData();

            final float barWidth = barData.getBarWidth();
            final float barWidthHalf = barWidth / 2.0f;
            float x;

            // During an x animation only a share of the entries gets shadows; with 10 entries and
            // phaseX 0.35, count is ceil(3.5) = 4.
            for (int i = 0, count = Math.min((int) Math.ceil((float) (dataSet.getEntryCount()) * phaseX), dataSet.getEntryCount());
                 i < count;
                 i++) {

                BarEntry e = dataSet.getEntryForIndex(i);

                x = e.getX();

                rectBuffer.left = x - barWidthHalf;
                rectBuffer.right = x + barWidthHalf;

                // Only the horizontal pixel edges matter here, since top and bottom are
                // overwritten just below.
                trans.rectValueToPixel(rectBuffer);

                // A shadow left of the view is skipped, and the first one past the right edge ends
                // the loop, which suits entries in ascending x order.
                if (!mViewPortHandler.isInBoundsLeft(rectBuffer.right))
                    continue;

                if (!mViewPortHandler.isInBoundsRight(rectBuffer.left))
                    break;

                // Shadows fill the whole content height whatever the entry value.
                rectBuffer.top = mViewPortHandler.contentTop();
                rectBuffer.bottom = mViewPortHandler.contentBottom();

                c.drawRect(rectBuffer, mShadowPaint);
            }
        }

        // initialize the buffer
        BarBuffer buffer = mBarBuffers[index];
        // Phases, data set index, inversion and bar width must be set before feed, because feed
        // uses them to build the coordinates.
        buffer.setPhases(phaseX, phaseY);
        buffer.setDataSet(index);
        buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
        buffer.setBarWidth(mChart.getBarData().getBarWidth());

        buffer.feed(dataSet);

        // Converts the four value coordinates of every bar to pixels in place.
        trans.pointValuesToPixel(buffer.buffer);

        // With one color the paint color is set once, outside the loop.
        final boolean isSingleColor = dataSet.getColors().size() == 1;

        if (isSingleColor) {
            mRenderPaint.setColor(dataSet.getColor());
        }

        // The buffer holds 4 floats per bar (left, top, right, bottom), so j / 4 is the bar index;
        // j = 8 is bar 2.
        for (int j = 0; j < buffer.size(); j += 4) {

            // The test uses the right edge (j + 2) for the left bound and the left edge (j) for
            // the right bound, so partly visible bars are still drawn.
            if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2]))
                continue;

            if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j]))
                break;

            if (!isSingleColor) {
                // Set the color for the currently drawn value. If the index
                // is out of bounds, reuse colors.
                mRenderPaint.setColor(dataSet.getColor(j / 4));
            }

            // Vertical gradient along the bar's left edge, from its bottom (j + 3) to its top (j +
            // 1).
            if (dataSet.getGradientColor() != null) {
                GradientColor gradientColor = dataSet.getGradientColor();
                mRenderPaint.setShader(
                        new LinearGradient(
                                buffer.buffer[j],
                                buffer.buffer[j + 3],
                                buffer.buffer[j],
                                buffer.buffer[j + 1],
                                gradientColor.getStartColor(),
                                gradientColor.getEndColor(),
                                Shader.TileMode.MIRROR));
            }

            // A per-bar gradient list, indexed by j / 4, replaces the single gradient when both
            // are set, because it is applied second.
            if (dataSet.getGradientColors() != null) {
                mRenderPaint.setShader(
                        new LinearGradient(
                                buffer.buffer[j],
                                buffer.buffer[j + 3],
                                buffer.buffer[j],
                                buffer.buffer[j + 1],
                                dataSet.getGradientColor(j / 4).getStartColor(),
                                dataSet.getGradientColor(j / 4).getEndColor(),
                                Shader.TileMode.MIRROR));
            }

            // A new rectangle and path are built per bar, since Path.addRoundRect needs a path for
            // each shape.
            RectF rectF = new RectF(
                    buffer.buffer[j],
                    buffer.buffer[j + 1],
                    buffer.buffer[j + 2],
                    buffer.buffer[j + 3]
            );
            Path path = new Path();
            // 仅顶部两个角为圆角
            float[] radii = new float[] {6, 6 ,6 ,6, 0, 0, 0, 0};
            path.addRoundRect(rectF, radii, Path.Direction.CCW);
            c.drawPath(path, mRenderPaint);

            // The border strokes the same path, so it follows the rounded corners.
            if (drawBorder) {
                c.drawPath(path, mBarBorderPaint);
            }
        }
    }

}
