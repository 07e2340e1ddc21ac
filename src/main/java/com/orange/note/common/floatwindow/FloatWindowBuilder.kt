/*
 * Mutable holder for the overlay view, an optional drag handler and a top-left position; each
 * with-method sets one field and returns the same builder for chaining.
 */
package com.orange.note.common.floatwindow

import android.view.View
import com.orange.note.common.floatwindow2.AbstractFloatTouchHandler

class FloatWindowBuilder {
    var view: View? = null
    var draggable: AbstractFloatTouchHandler? = null

    /**
     * Starts at (0, 0); FloatWindow overwrites it with the clamped position.
     */
    var position: Pair<Int, Int> = Pair(0, 0)

    fun withPosition(x: Int, y: Int): FloatWindowBuilder {
        position = Pair(x, y)
        return this
    }

    fun withView(view: View): FloatWindowBuilder {
        this.view = view
        return this
    }

    fun withDraggable(draggable: AbstractFloatTouchHandler): FloatWindowBuilder {
        this.draggable = draggable
        return this
    }
}
