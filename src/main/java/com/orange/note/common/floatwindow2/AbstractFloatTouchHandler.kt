/*
 * Base for touch listeners that drag a floating window. attach registers the handler on the view
 * held by FloatWindowManager.builder. Subclasses test movement against a fixed 10-pixel slop.
 * moveWindow writes the new position into that builder and asks the attached window to redraw.
 * Call attach before any drag, since without a window moveWindow only changes the builder.
 */
package com.orange.note.common.floatwindow2

import android.view.View
import com.orange.note.common.floatwindow.FloatWindowContract
import com.orange.note.common.floatwindow.FloatWindowManager
import kotlin.math.abs

abstract class AbstractFloatTouchHandler : View.OnTouchListener {

    private val builder by lazy { FloatWindowManager.builder }

    private var floatWindow: FloatWindowContract? = null

    fun attach(floatWindow: FloatWindowContract) {
        this.floatWindow = floatWindow
        builder.view?.setOnTouchListener(this)
    }

    /**
     * True once either axis has moved 10 px or more; e.g. dx 3 and dy 12 gives true, while dx 3
     * and dy 9 gives false.
     */
    protected fun hasMovedBeyondSlop(startX: Float, startY: Float, currentX: Float, currentY: Float): Boolean {
        return !(abs(currentX - startX) < 10f) || !(abs(currentY - startY) < 10f)
    }

    /**
     * A null coordinate keeps that axis at the builder's current position.
     */
    protected fun moveWindow(x: Int?, y: Int?) {
        builder.withPosition(x ?: builder.position.first, y ?: builder.position.second)
        floatWindow?.update()
    }
}
