/*
 * Draws a pen-shaped level indicator: a rounded bar whose top edge drops as quantity falls, with a
 * scaled pen image on top. onMeasure computes the content size and rescales the bitmap that onDraw
 * overlays. setQuantity stores the level and schedules a redraw.
 */
package com.orange.note.home.widget.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.orange.note.home.R
import java.util.LinkedHashMap

class PenView : FrameLayout {
    var viewCache: MutableMap<Int, View> = LinkedHashMap()
    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * Fractions of the height kept out of the bar's fill range, above and below it.
     */
    private val topInset = 0.175f
    private val bottomInset = 0.225f
    private val paint by lazy(PenPaintFactory)
    private val highColor = Color.parseColor("#73FFD0")
    private val lowColor = Color.parseColor("#FF7B75")
    private var quantity = 0
    private var bitmap: Bitmap? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, def: Int) : super(context, attrs, def)

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        try {
            // Above 20 the bar uses highColor; 20 and below use lowColor.
            paint.color = if (quantity > 20) highColor else lowColor
            paint.style = Paint.Style.FILL
            // For the top edge, height 200 gives a fill range from 35 to 155, so quantity 50 puts
            // the top at 35 + 120 × 50/100 = 95.
            canvas?.drawRoundRect(0f, viewHeight * topInset + viewHeight * (1 - topInset - bottomInset) *
                    (100 - quantity) / 100f, viewWidth.toFloat(), viewHeight * (1 - bottomInset), 10f, 10f, paint)
            // The bar is drawn first so the bitmap covers it. Before onMeasure has run the bitmap
            // is null, and the resulting exception is caught below.
            canvas?.drawBitmap(bitmap!!, 0f, 0f, paint)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        viewWidth = measuredWidth - paddingLeft - paddingRight
        viewHeight = measuredHeight - paddingTop - paddingBottom
        bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.resources,
                R.drawable.home_icon_pen_float_window), viewWidth, viewHeight, true)
        setBackgroundColor(Color.parseColor("#00000000"))
    }

    private object PenPaintFactory : () -> Paint {
        override fun invoke(): Paint {
            return Paint().apply {
                isAntiAlias = true
            }
        }
    }

    fun setQuantity(quantity: Int) {
        this.quantity = quantity
        // postInvalidate lets this be called from off the UI thread.
        postInvalidate()
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    fun findCachedView(id: Int): View? {
        var cache = viewCache[id]
        if (cache == null) {
            cache = findViewById(id)
            cache?.let {
                viewCache[id] = it
            }
        }
        return cache
    }
}
