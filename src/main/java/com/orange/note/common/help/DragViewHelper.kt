/*
 * Makes views draggable by finger inside a full-size FrameLayout, moving them by rewriting their
 * left and top margins. One shared object holds the touch state and a single DragConfig, so each
 * makeDraggableWithConfig call replaces the config used by every view it already listens to. On a
 * down, the handler records where the finger is inside the view. Moves past the slop turn raw
 * screen coordinates into a new position, limited by the drag direction. updateViewPosition then
 * clamps that position to the screen and lays the view out again.
 */
package com.orange.note.common.help

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.orange.note.pen.util.ScreenUtils
import kotlin.math.abs

object DragViewHelper : View.OnTouchListener {
    private var downX = 0f
    private var downY = 0f
    private var config: DragConfig? = null
    private var hasMoved = false

    private fun isBeyondTouchSlop(
        xDown: Float, yDown: Float,
        xMove: Float, yMove: Float
    ): Boolean {
        val xDiff = abs(xMove - xDown)
        val yDiff = abs(yMove - yDown)
        // Returns true once either axis has moved 10 pixels or more; for example, dx 4 and dy 12
        // counts as a drag.
        return !(xDiff < 10) || !(yDiff < 10)
    }

    private fun updateViewPosition(view: View?) {
        if (view == null) return
        val lp = view.layoutParams as FrameLayout.LayoutParams
        config?.let {
            var left: Int = it.position.first
            var top: Int = it.position.second
            // Only the applied margin is clamped, not config.position: with a 1080-pixel screen
            // and a 200-pixel-wide view, a position of 950 gives a left margin of 880.
            if (it.position.first < 0) left = 0 else if (it.position.first > ScreenUtils.getScreenWidth(view.context) - view.measuredWidth) left =
                ScreenUtils.getScreenWidth(view.context) - view.measuredWidth
            if (it.position.second < 0) top = 0 else if (it.position.second > ScreenUtils.getScreenHeight(
                    view.context
                ) - view.measuredHeight
            ) top = ScreenUtils.getScreenHeight(view.context) - view.measuredHeight
            lp.setMargins(left, top, 0, 0)
        }
        (view.parent as ViewGroup).updateViewLayout(view, lp)
    }

    /**
     * 让view可拖动
     *
     * @param view           拖动的view
     */
    fun makeDraggable(view: View) {
        makeDraggableWithConfig(view, DragConfig())
    }

    fun makeDraggableWithConfig(view: View, config: DragConfig) {
        this@DragViewHelper.config = config
        // The wrapper is added before the view is removed because both steps read view.parent,
        // which becomes null once the view is removed.
        if (view.parent != null) {
            val draggableParentLayout = FrameLayout(view.context)
            draggableParentLayout.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            (view.parent as ViewGroup).addView(draggableParentLayout)
            (view.parent as ViewGroup).removeView(view)
            draggableParentLayout.addView(view)
        }
        updateViewPosition(view)
        view.setOnTouchListener(this)
    }

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        var left: Int? = null
        var top: Int? = null
        try {
            val action = event?.action
            if (action == null || action != MotionEvent.ACTION_DOWN) {
                if (action != null && action == MotionEvent.ACTION_MOVE) {
                    if (!isBeyondTouchSlop(downX, downY, event!!.x, event.y)) {
                        return false
                    }
                    hasMoved = true

                    // The raw finger position minus the offset grabbed inside the view gives the
                    // view's new top-left corner: a finger at rawX 500 after a down at x 40 gives
                    // left 460.
                    left = (event.rawX - downX).toInt()
                    top = (event.rawY - downY).toInt()
                    // Nulling one axis makes the merge below keep the previous position value for
                    // that axis.
                    if (config?.direction == DragDirection.HORIZONTAL) {
                        top = null
                    } else if (config?.direction == DragDirection.VERTICAL) {
                        left = null
                    }
                    config?.let {
                        it.position = Pair(
                            left ?: it.position.first,
                            top ?: it.position.second
                        )
                        updateViewPosition(view)
                    }
                    return true
                } else if (action != null && action == MotionEvent.ACTION_UP) {
                    // Consumes the up only after a drag, so a plain tap still reaches the view's
                    // own click handling.
                    return hasMoved
                }
            } else {
                downX = event!!.x
                downY = event.y

                hasMoved = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    class DragConfig {
        var position: Pair<Int, Int> = Pair(0, 0)
        var direction: DragDirection = DragDirection.ALL
    }

    enum class DragDirection {
        VERTICAL,
        HORIZONTAL,
        ALL
    }
}
