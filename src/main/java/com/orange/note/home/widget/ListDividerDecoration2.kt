package com.orange.note.home.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.orange.note.home.R

/**
 * Reserves dividerSize after every item except the last adapter item, and paints that gap in the
 * given color.
 */
class ListDividerDecoration2(
        private val context: Context,
        private val orientation: Int = LinearLayoutManager.VERTICAL,
        color: Int = Color.parseColor("#F3F3F3"),
        private val dividerSize: Int = context.resources.getDimension(R.dimen.dp_1).toInt()
) : RecyclerView.ItemDecoration() {

    private val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        dividerPaint.color = color
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Vertical lists put the gap below the item, horizontal ones to its right; the
            // last-item check is the same in both.
            outRect.set(0, 0, 0, if (position != state.itemCount - 1) {
                dividerSize
            } else {
                0
            })
        } else {
            outRect.set(0, 0, if (position != state.itemCount - 1) {
                dividerSize
            } else {
                0
            }, 0)
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        canvas.save()
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            // Fills a parent-wide band from each child's bottom down dividerSize pixels, e.g.
            // bottom 100 and size 3 paints 100..103 (horizontal lists use a parent-high band to
            // the child's right); the last item gets an empty band.
            val size = if (parent.getChildAdapterPosition(child) != state.itemCount - 1) dividerSize else 0
            if (orientation == LinearLayoutManager.VERTICAL) {
                canvas.drawRect(0f, child.bottom.toFloat(), parent.width.toFloat(), (child.bottom + size).toFloat(), dividerPaint)
            } else {
                canvas.drawRect(child.right.toFloat(), 0f, (child.right + size).toFloat(), parent.height.toFloat(), dividerPaint)
            }
        }
        canvas.restore()
    }
}
