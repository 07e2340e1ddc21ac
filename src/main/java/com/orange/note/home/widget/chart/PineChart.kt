/*
 * Draws a ring chart in which each item with a positive rate becomes a colored arc segment, with a
 * gap between segments and a large value line over a smaller caption in the middle. onMeasure must
 * run before drawing, because it sets the radius, the gap angle and both bounding rectangles that
 * drawPie reads. onDraw then moves the origin to the content center so drawPie and drawCenterText
 * work around (0, 0). The data and text setters do not invalidate, so callers must ask for a
 * redraw themselves.
 */
package com.orange.note.home.widget.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import java.util.LinkedHashMap
import kotlin.math.max
import kotlin.math.min

class PineChart : View {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, def: Int) : super(context, attributeSet, def)

    interface PineChartItem {
        fun getPineChartRate(): Float
        fun getPineChartColor(): Int
    }

    var viewCache: MutableMap<Int, View> = LinkedHashMap()
    private val paint by lazy(AntiAliasPaintFactory)
    private val path by lazy(PathFactory)

    /**
     * Gap between segments in degrees, set by onMeasure; it is never reset, so each measure pass
     * starts from the previous value and it can only grow.
     */
    private var spacing = 0
    private var radius = 0f
    private val strokeWidth = 20f
    private val subtitleColor = Color.parseColor("#999999")
    private val valueColor = Color.parseColor("#333333")
    private val items = mutableListOf<PineChartItem>()
    private var contentWidth = 0
    private var contentHeight = 0

    private val outerRect = RectF()
    private val innerRect = RectF()

    private var centerRate = ""
    private var centerTitle = ""

    private fun drawPie(canvas: Canvas) {
        // The Int gap is halved before the float add, so integer division applies: spacing 20
        // starts the first segment at 10 degrees, and a single-item list uses a 1-degree gap and
        // starts at 0.
        var startAngle = 0f + (if (items.size == 1) 1 else spacing) / 2
        val effectiveItems = mutableListOf<PineChartItem>()
        items.forEach {
            if (it.getPineChartRate() > 0) {
                effectiveItems.add(it)
            }
        }
        // Only positive rates use up a gap, but the one-degree choice checks items.size, which
        // still counts zero-rate items. Rates scale what is left: two items rated 0.25 and 0.75
        // with spacing 20 give angle 320 and sweeps of 80 and 240.
        val angle = 360 - effectiveItems.size * (if (items.size == 1) 1 else spacing)
        paint.reset()
        paint.strokeWidth = strokeWidth
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.strokeJoin = Paint.Join.ROUND
        items.forEach {
            if (it.getPineChartRate() > 0) {
                paint.color = it.getPineChartColor()
                val sweep = it.getPineChartRate() * angle
                path.reset()
                path.addArc(outerRect, startAngle, sweep)
                // With radius 120, outerRect reaches 70 and innerRect reaches 100, so s is 0.3,
                // and the return arc on innerRect runs s times half the gap past each end of the
                // segment.
                val s = (innerRect.right - outerRect.right) / innerRect.right
                path.arcTo(innerRect, startAngle + sweep + s * (if (items.size == 1)
                    1
                else
                    spacing) / 2, -1.0f * sweep - s * (if (items.size == 1) 1 else spacing))
                path.close()
                canvas.drawPath(path, paint)
                startAngle += sweep + (if (items.size == 1) 1 else spacing)
            }
        }
    }

    private fun drawCenterText(canvas: Canvas) {
        val rateSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28f, resources.displayMetrics)
        paint.textSize = rateSize
        val rateWidth = paint.measureText(centerRate)
        val titleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics)
        paint.textSize = titleSize
        val titleWidth = paint.measureText(centerTitle)

        canvas.save()
        // Shifting left by half the wider line centers the two-line block on the origin; the
        // narrower line is then moved right by half the width difference.
        canvas.translate(-max(rateWidth, titleWidth) / 2, 0f)
        paint.reset()

        paint.color = valueColor
        paint.textSize = rateSize
        canvas.drawText(centerRate, if (rateWidth > titleWidth) {
            0f
        } else {
            (titleWidth - rateWidth) / 2
        }, 0f, paint)

        paint.color = subtitleColor
        paint.textSize = titleSize
        canvas.save()
        // The caption baseline sits one caption height plus 10 pixels below the value baseline;
        // restoreToCount in onDraw pops this save.
        canvas.translate(0f, paint.textSize + 10)
        canvas.drawText(centerTitle, if (rateWidth > titleWidth) {
            (rateWidth - titleWidth) / 2
        } else {
            0f
        }, 0f, paint)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        try {
            if (items.isEmpty()) {
                return
            }
            if (canvas != null) {
                val saveCount = canvas.save()
                canvas.translate(contentWidth / 2f, contentHeight / 2f)
                try {
                    drawPie(canvas)
                    drawCenterText(canvas)
                } finally {
                    // Restoring to the saved count also pops the nested saves made in
                    // drawCenterText.
                    canvas.restoreToCount(saveCount)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        contentWidth = measuredWidth - paddingLeft - paddingRight
        contentHeight = measuredHeight - paddingTop - paddingBottom
        radius = min(contentWidth, contentHeight) / 2f
        // Grow the gap angle in steps of 5 until its arc length exceeds the stroke width
        while (radius > 0 && spacing / 360f * 2 * Math.PI * (radius * 7f / 12) <= strokeWidth) {
            spacing += 5
        }
        with(radius) {
            // An inset of 5/12 of the radius leaves a half-side of 7/12 radius, the same arc
            // radius the spacing loop measures.
            outerRect.set(-1.0f * this + (this * 5f / 12), -1.0f * this + (this * 5f / 12), this - (this * 5f / 12),
                    this - (this * 5f / 12))
        }
        with(radius) {
            innerRect.set(-1.0f * this + strokeWidth, -1.0f * this + strokeWidth, this - strokeWidth,
                    this - strokeWidth)
        }
    }

    fun setCenterRateStr(str: String) {
        centerRate = str
    }

    fun setCenterRateTitle(str: String) {
        centerTitle = str
    }

    fun setPineData(data: List<PineChartItem>) {
        items.clear()
        items.addAll(data)
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    fun findCachedView(id: Int): View? {
        var cache = viewCache[id]
        if (cache == null) {
            // Only views that are found get cached, so an id that is not found is searched again
            // on every call.
            cache = findViewById(id)
            cache?.let { viewCache[id] = it }
        }
        return cache
    }

    private object AntiAliasPaintFactory : () -> Paint {
        override fun invoke(): Paint {
            return Paint().apply {
                this.isAntiAlias = true
            }
        }
    }

    private object PathFactory : () -> Path {
        override fun invoke(): Path {
            return Path()
        }
    }
}
