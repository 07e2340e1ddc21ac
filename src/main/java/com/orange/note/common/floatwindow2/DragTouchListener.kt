/*
 * Drags the floating window freely on both axes, so the point first touched stays under the
 * finger.
 */
package com.orange.note.common.floatwindow2

import android.view.MotionEvent
import android.view.View

class DragTouchListener : AbstractFloatTouchHandler() {

    private var startX = 0f
    private var startY = 0f
    private var moved = false

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        event ?: return false
        when (event.action) {
            // Returning false lets the view handle the press itself, so a tap without movement
            // still works as a normal click.
            MotionEvent.ACTION_DOWN -> {
                startX = event.x
                startY = event.y
                moved = false
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!hasMovedBeyondSlop(startX, startY, event.x, event.y)) {
                    return false
                }
                moved = true
                val rawX = event.rawX
                val rawY = event.rawY
                // Screen position minus the in-view offset of the first touch gives the window's
                // top-left corner; e.g. rawX 300 with startX 40 puts it at x 260.
                moveWindow((rawX - startX).toInt(), (rawY - startY).toInt())
                return true
            }
            // Consuming the release after a drag stops the view from treating it as a click.
            MotionEvent.ACTION_UP -> return moved
        }
        return false
    }
}
