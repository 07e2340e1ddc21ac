/*
 * Draws a battery icon: a rounded outline, a small filled head on the right, and an inner bar
 * whose length follows the charge level from 0 to 100. The constructor reads the stroke width,
 * inner padding, corner radius and initial level from XML attributes, and builds the one Paint
 * used for all three shapes. onMeasure fits a 2:1 battery box into the content area and shrinks it
 * by a tenth, and onDraw reads those sizes, so drawing relies on a measure pass having run first.
 * A small id-to-view cache sits alongside for repeated lookups.
 */
package com.orange.note.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.orange.note.common.R

/**
 * 电量控件
 */
class BatteryView : View {

    private val childViewCache = mutableMapOf<Int, View>()

    /**
     * Both shorter constructors chain into the three-argument one, so every construction path
     * reads the attributes and builds the paint.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Property initializers, such as the colors and the lazy dp1, have already run at this
        // point, because they execute after super() and before this body.
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.BatteryView)
        // Defaults are a 1dp stroke, padding equal to the stroke width, a 2.5dp radius and level
        // 0.
        strokeWidth = typeArray.getDimension(R.styleable.BatteryView_battery_stroke_width, dp1)
        strokePadding =
            typeArray.getDimension(R.styleable.BatteryView_battery_stroke_padding, strokeWidth)
        cornerRadius =
            typeArray.getDimension(R.styleable.BatteryView_battery_stroke_radius, dp1 * 2.5f)
        quantity = typeArray.getInt(R.styleable.BatteryView_battery_quantity, 0)
        typeArray.recycle()
        // Clamps the attribute level into 0..100; for example, 130 becomes 100 and -5 becomes 0.
        quantity = if (quantity < 0) 0 else if (quantity > 100) 100 else quantity
        // Inside apply, a bare strokeWidth would mean the Paint's own property, hence the
        // qualified this@BatteryView.
        paint = Paint().apply {
            strokeWidth = this@BatteryView.strokeWidth
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }
    }


    private val borderColor = Color.parseColor("#57999999")
    private val fillColor = Color.parseColor("#999999")
    private val dp1 by lazy {
        context.resources.getDimension(R.dimen.dp_1)
    }
    private var strokeWidth = 0f
    private var strokePadding = 0f

    private var cornerRadius = 0f;

    /**
     * 电量
     */
    private var quantity = 0

    /**
     * Stores the level and requests a redraw through postInvalidate, which may be called from a
     * non-UI thread.
     */
    fun setQuantity(quantity: Int) {
        this.quantity = quantity
        postInvalidate()
    }

    private val paint: Paint

    /**
     * Sizes in pixels, written by onMeasure and read by onDraw.
     */
    private var batteryWidth = 0;
    private var batteryHeight = 0;
    private var contentWidth = 0;
    private var contentHeight = 0;


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val saveCount = canvas?.save()

        // Shifts the canvas by half the gap between the content size and the battery size,
        // centering the box in that space.
        canvas?.translate(
            (contentWidth - batteryWidth) / 2.0f,
            (contentHeight - batteryHeight) / 2.0f
        )

        //画外框
        paint.style = Paint.Style.STROKE
        paint.color = borderColor
        // The outline body stops four stroke widths short of the right edge, leaving room for the
        // head.
        canvas?.drawRoundRect(
            0F, 0F, batteryWidth - strokeWidth * 4, batteryHeight * 1.0f,
            cornerRadius, cornerRadius, paint
        )
        //画电池头
        paint.style = Paint.Style.FILL
        // The head spans the last 1.5 stroke widths horizontally and the middle half vertically;
        // for example, width 54, height 27 and stroke 2 give x 51..54 and y 6.75..20.25. It keeps
        // the outline color, and the FILL style stays set for the inner bar.
        canvas?.drawRoundRect(
            batteryWidth - strokeWidth * 1.5f, batteryHeight / 4.0f, batteryWidth * 1.0f,
            batteryHeight * 3 / 4.0f, dp1, dp1, paint
        )

        // Moves the origin inside the outline by stroke plus padding, so the bar is inset on the
        // left and top.
        canvas?.translate(strokeWidth + strokePadding, strokeWidth + strokePadding)

        //画内填充
        paint.color = fillColor
        // The bar width is the inner body width scaled by level/100; with width 54, height 27,
        // stroke 2, padding 2 and level 50, the bar is (54-8-4-4)*0.5 = 19 wide and 27-4-4 = 19
        // tall.
        canvas?.drawRoundRect(
            0F,
            0F,
            (batteryWidth - strokeWidth * 4 - strokeWidth * 2 - strokePadding * 2) * quantity / 100.0f,
            batteryHeight - strokeWidth * 2 - strokePadding * 2,
            cornerRadius,
            cornerRadius,
            paint
        )
        // Undoes both translations; saveCount is null only when the canvas is null.
        if (saveCount != null) canvas?.restoreToCount(saveCount)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        contentWidth = measuredWidth - paddingLeft - paddingRight
        contentHeight = measuredHeight - paddingTop - paddingBottom

        // A zero content height makes this ratio infinite, or NaN when the width is also zero, and
        // NaN falls to the else branch.
        val ratio = 1.0f * contentWidth / contentHeight

        // Wider than 2:1 means the height limits the box; for example, 100x30 content gives 60x30,
        // while 40x40 content goes to the else branch and gives 40x20.
        if (ratio > 2.0f /* 宽高比 */) {
            batteryHeight = contentHeight
            batteryWidth = (contentHeight * 1.0f * 2).toInt()
        } else {
            batteryWidth = contentWidth.toInt()
            batteryHeight = (contentWidth / 2.0f).toInt()
        }

        // Shrinks both sides by 10% with truncation, so 60x30 becomes 54x27.
        batteryWidth -= (batteryWidth * 0.1).toInt();
        batteryHeight -= (batteryHeight * 0.1).toInt();

    }

    fun clearChildViews() {
        childViewCache.clear()
    }

    /**
     * Returns the cached view, or looks it up with findViewById; only non-null results are cached,
     * so a missing id is searched again on the next call.
     */
    fun getChildView(id: Int): View? {
        var view: View? = childViewCache[id]
        if (view == null) {
            view = this.findViewById(id)
            if (view == null) {
                return null
            } else {
                childViewCache.put(id, view!!)
            }
        }
        return view
    }
}
