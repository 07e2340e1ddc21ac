/*
 * Operations to show, lay out again, hide and query an activity overlay.
 */
package com.orange.note.common.floatwindow

import android.app.Activity

interface FloatWindowContract {
    fun show(activity: Activity, skipLifecycleCallbacks: Boolean = false)

    fun update()

    fun hide()

    fun isShowing(): Boolean
}
