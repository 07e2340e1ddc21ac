package com.orange.note.home.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Thin lines between the cells of a one-row grid (the score bands): a 1dp line at the end of each
 * cell but the last.
 */
class GridItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val sizePx = Math.max(1, context.resources.displayMetrics.density.toInt())
    private val paint = Paint().apply { color = 0xFFEEEEEE.toInt() }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val last = parent.getChildAdapterPosition(view) == (parent.adapter?.itemCount ?: 0) - 1
        outRect.set(0, 0, if (last) 0 else sizePx, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            c.drawRect(child.right.toFloat(), child.top.toFloat(), (child.right + sizePx).toFloat(), child.bottom.toFloat(), paint)
        }
    }
}
