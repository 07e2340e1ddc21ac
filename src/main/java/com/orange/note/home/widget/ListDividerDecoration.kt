package com.orange.note.home.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A thin line between list rows: under each row for a vertical list (orientation 1), after each
 * row for a horizontal one (0). inset is the dp left free at the line's start, size its thickness
 * in dp.
 */
class ListDividerDecoration @JvmOverloads constructor(
    context: Context,
    private val orientation: Int,
    inset: Int = 0,
    size: Int = 1
) : RecyclerView.ItemDecoration() {

    private val density = context.resources.displayMetrics.density
    private val insetPx = (inset * density).toInt()
    private val sizePx = Math.max(1, (size * density).toInt())
    private val paint = Paint().apply { color = 0xFFEEEEEE.toInt() }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation == RecyclerView.VERTICAL) outRect.set(0, 0, 0, sizePx) else outRect.set(0, 0, sizePx, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (orientation == RecyclerView.VERTICAL) {
                val top = child.bottom.toFloat()
                c.drawRect((parent.paddingLeft + insetPx).toFloat(), top, (parent.width - parent.paddingRight).toFloat(), top + sizePx, paint)
            } else {
                val left = child.right.toFloat()
                c.drawRect(left, (parent.paddingTop + insetPx).toFloat(), left + sizePx, (parent.height - parent.paddingBottom).toFloat(), paint)
            }
        }
    }
}
