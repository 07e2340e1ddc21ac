/*
 * Same touch handling as the drag listener, but vertical only: just the y distance is tested
 * against the slop, and just y is changed.
 */
package com.orange.note.common.floatwindow2

import android.view.MotionEvent
import android.view.View

class VerticalTouchListener : AbstractFloatTouchHandler() {

    private var startY = 0f
    private var moved = false

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        event ?: return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startY = event.y
                moved = false
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                // Passing zero for both x values makes the horizontal part of the slop test always
                // zero.
                if (!hasMovedBeyondSlop(0f, startY, 0f, event.y)) {
                    return false
                }
                moved = true
                // A null x keeps the window's current horizontal position.
                moveWindow(null, (event.rawY - startY).toInt())
                return true
            }
            MotionEvent.ACTION_UP -> return moved
        }
        return false
    }
}
