/*
 * Draws a percentage bar chart: horizontal grid lines with y labels on the left, and up to six
 * rounded bars, each with a wrapped x label below and a value text above. setBarData and
 * setYValueFormatter store the inputs. onMeasure derives contentWidth, yLabelWidth, xLabelHeight
 * and contentHeight from them, and onDraw uses those values to run drawYAxis and then drawBars.
 * drawBars records each bar in barRects, which findBarIndexAt tests touch points against. All
 * drawing shares one lazily created Paint, whose size, color and bold flag are reset before each
 * use.
 */
package com.orange.note.home.widget.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.orange.note.home.R

import kotlin.math.max

class BarChart constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
) : View(context, attrs, defStyleAttr) {

    private val paintLazy = lazy {
        Paint().also {
            it.isAntiAlias = true
        }
    }
    private val mPaint: Paint
        get() = paintLazy.value
    private val labelColor = Color.parseColor("#999999")
    private val valueColor = Color.parseColor("#666666")
    private val xLabelColor = Color.parseColor("#333333")
    private val gridColor = Color.parseColor("#F2F2F2")
    private val barColor = Color.parseColor("#FFB664")


    private val textSize12Lazy = lazy { this.context.resources.getDimension(R.dimen.dp_12) }
    private val textSize10Lazy = lazy { this.context.resources.getDimension(R.dimen.dp_10) }

    private val mTextSize10: Float
        get() = textSize10Lazy.value
    private val mTextSize12: Float
        get() = textSize12Lazy.value

    private val lineHeightLazy = lazy { this.context.resources.getDimension(R.dimen.dp_1) }
    private val lineHeight: Float
        get() = lineHeightLazy.value

    private val paddingXValueLazy = lazy { this.context.resources.getDimension(R.dimen.dp_4) }
    private val mPaddingXValue: Float
    get() = paddingXValueLazy.value
    private val paddingLeftLazy = lazy { this.context.resources.getDimension(R.dimen.dp_8) }
    private val mPaddingLeft: Float
    get() = paddingLeftLazy.value
    /**
     * The top inset equals the 12dp text size, which leaves room for the value text drawn above a
     * full-height bar.
     */
    private val paddingTopLazy = lazy { mTextSize12 }
    private val mTopPadding: Float
    get() = paddingTopLazy.value

    /**
     * These are derived in onMeasure and read by both draw passes; they stay zero until the first
     * measure.
     */
    private var contentWidth = 0
    private var contentHeight = 0
    private var yLabelWidth = 0f
    private var xLabelHeight = 0f
    private var yValueFormatter: ValueFormatter2? = null
    private val barData = mutableListOf<BarEntry2>()
    private val barRects = mutableListOf<RectF>()

    /**
     * Y轴分为几份
     */
    var labelCount = 5

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private fun drawBars(canvas: Canvas) {
        if (barData.isEmpty()) return
        canvas.translate(yLabelWidth + mPaddingLeft, 0f)
        // The plot is always split into six equal slots, however many bars exist. For example,
        // contentWidth 600, yLabelWidth 30 and mPaddingLeft 8 give a step of 93.67. Entries beyond
        // the sixth are not drawn.
        val step = (contentWidth - yLabelWidth - mPaddingLeft) / 6
        barRects.clear()
        for (i in 0 until 6) {
            if (i >= barData.size) break
            val barEntry = barData[i]
            mPaint.isFakeBoldText = false
            mPaint.textSize = mTextSize10
            mPaint.color = xLabelColor
            val textWidth = mPaint.measureText(barEntry.barChartXValue)
            val remainWidth = step - mPaddingXValue
            // A label narrower than the slot minus mPaddingXValue is centred in the slot; a wider
            // one starts mPaddingXValue / 2 in and wraps.
            var startX = step * i + if (textWidth < remainWidth) {
                (step - textWidth) / 2
            } else {
                mPaddingXValue / 2
            }
            var baseline = contentHeight - xLabelHeight + mTextSize10
            var index = 0
            while (index < barEntry.barChartXValue.length) {
                // breakText gives how many characters fit in remainWidth. max(1, ...) forces
                // progress when not even one character fits, so the loop always ends. Each further
                // line is drawn one mTextSize10 lower.
                val measureCount = max(1, mPaint.breakText(barEntry.barChartXValue.substring(index), true, remainWidth, null))
                canvas.drawText(barEntry.barChartXValue.substring(
                        index,
                        if (index + measureCount > barEntry.barChartXValue.length) {
                            barEntry.barChartXValue.length
                        } else {
                            index + measureCount
                        }
                ), startX, baseline, mPaint)
                index += measureCount
                baseline += mTextSize10
            }

            mPaint.color = barColor
            mPaint.style = Paint.Style.FILL
            // The plot height is contentHeight - mTopPadding - xLabelHeight. With a height of 200
            // and a rate of 0.25, the top is 150 + 6 (half of a 12-pixel text). The bottom sits at
            // 200 + 6, which matches the lowest grid line drawn by drawYAxis at y * labelCount +
            // mTextSize12 / 2.
            val barTop = (1 - barEntry.barChartRate) * (contentHeight - mTopPadding - xLabelHeight) + mTextSize12 / 2
            val rectF = RectF(
                    step * i + step / 3f,
                    barTop,
                    step * i + step * 2 / 3f,
                    contentHeight - mTopPadding - xLabelHeight + mTextSize12 / 2f
            )
            canvas.drawRoundRect(
                    rectF,
                    8f,
                    8f,
                    mPaint
            )
            barRects.add(rectF)
            mPaint.color = valueColor
            mPaint.isFakeBoldText = true
            val barChartRateValue = barEntry.barChartRateValue
            canvas.drawText(barChartRateValue, step * i + step / 2f - mPaint.measureText(barChartRateValue) / 2f, barTop - mTextSize12 / 2f, mPaint)
        }
    }

    private fun drawYAxis(canvas: Canvas) {
        mPaint.textSize = mTextSize12
        // Row spacing divides the plot by labelCount. Default labels are (labelCount - i) * 100 /
        // labelCount %, so 100% down to 0%; a formatter receives labelCount - i.
        val y = (contentHeight - mTopPadding - xLabelHeight) / labelCount
        // Draws labelCount + 1 rows, e.g. six rows at y * 0 through y * 5 for the default 5. A
        // labelCount of 0 makes the default label divide by zero, and onDraw prints and drops that
        // exception.
        for (i in 0..labelCount) {
            mPaint.color = labelColor
            val baseline = y * i + mTextSize12
            val value = yValueFormatter?.format((labelCount - i)) ?: "${((labelCount - i) * 100 / labelCount)}%"
            canvas.drawText(value, 0f, baseline, mPaint)

            mPaint.color = gridColor
            mPaint.strokeWidth = lineHeight
            canvas.drawLine(yLabelWidth + mPaddingLeft, baseline - mTextSize12 / 2f, contentWidth.toFloat(), baseline - mTextSize12 / 2f, mPaint)
        }
    }

    /**
     * Hit test in view coordinates: adds back the horizontal shift and offsets rects by
     * mTopPadding vertically. Returns -1 when nothing is hit.
     */
    private fun findBarIndexAt(x: Float, y: Float): Int {
        if (barRects.isEmpty()) return -1
        barRects.forEachIndexed { index, rectF ->
            if (rectF.left + yLabelWidth + mPaddingLeft <= x && x <= rectF.right + yLabelWidth + mPaddingLeft
                    && rectF.top + mTopPadding <= y && y <= rectF.bottom + mTopPadding) {
                return index
            }
        }
        return -1
    }

    /**
     * Everything is drawn below mTopPadding; drawing errors are printed and swallowed.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        try {
            canvas?.let {
                val saveCount = it.save()
                try {
                    // drawBars shifts the canvas right without restoring it, so drawYAxis must run
                    // first. restoreToCount undoes both translations even when drawing throws.
                    it.translate(0f, mTopPadding)
                    drawYAxis(it)
                    drawBars(it)
                } finally {
                    it.restoreToCount(saveCount)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        contentWidth = (measuredWidth - paddingLeft - paddingRight)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        var maxWidth = contentWidth.toFloat()
        var maxLabelWidth = 0f
        mPaint.textSize = mTextSize12
        // The label column is sized for "100%" at 12dp, whatever yValueFormatter returns.
        yLabelWidth = mPaint.measureText("100%")
        maxWidth -= yLabelWidth

        maxWidth -= mPaddingLeft.toFloat()

        val xItemWidth = maxWidth / 6f - mPaddingXValue

        mPaint.textSize = mTextSize10
        for (barEntry in barData) {
            maxLabelWidth = max(maxLabelWidth, mPaint.measureText(barEntry.barChartXValue))
        }

        // Takes the ceiling of the widest label over xItemWidth. For example, 130 over 40 gives 3
        // + 1 = 4 lines, and with no data a width of 0 gives 0 lines.
        val lineCount = (maxLabelWidth / xItemWidth).toInt() + if (maxLabelWidth % xItemWidth == 0f) 0 else 1
        xLabelHeight = lineCount * mTextSize10 * 1.1f + mTextSize12
        // Unless the height is exact, the view takes the label area, the top inset and a 190dp
        // plot. An exact height keeps heightSize and fits the content inside the vertical padding.
        if (heightMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.AT_MOST) {
            contentHeight = (xLabelHeight + mTopPadding + context.resources.getDimension(R.dimen.dp_190)).toInt()
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), contentHeight)
        } else {
            contentHeight = measuredHeight - paddingTop - paddingBottom
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), heightSize)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                val index = findBarIndexAt(event.x, event.y)
            }
            else -> {
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Only the stored list is replaced; no layout or redraw is requested here, so new data shows
     * only after the next measure and draw.
     */
    fun setBarData(data: List<BarEntry2>) {
        this.barData.clear()
        this.barData.addAll(data)
    }

    fun setYValueFormatter(t: ValueFormatter2?) {
        this.yValueFormatter = t
    }

    /**
     * barChartRate is the filled fraction of the plot height: 1 reaches the top, 0 gives a flat
     * bar, and values outside 0..1 draw past the plot.
     */
    interface BarEntry2 {
        val barChartRate: Float
        val barChartXValue: String
        val barChartRateValue: String
    }

    /**
     * Receives labelCount on the top row, down to 0 on the bottom row.
     */
    interface ValueFormatter2 {
        fun format(value: Int): String
    }
}
