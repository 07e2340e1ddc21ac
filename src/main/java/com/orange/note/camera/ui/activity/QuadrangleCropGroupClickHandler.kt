package com.orange.note.camera.ui.activity

import android.view.View

import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

/**
 * Expects state[0] as QuadrangleCropGroupActivity, then View and JoinPoint; wrong types throw
 * ClassCastException on the casts.
 */
open class QuadrangleCropGroupClickHandler(state: Array<Any?>) : AroundClosure(state) {

    // Runs the woven click body with the captured activity, view and join point.
    public override fun run(args: Array<Any?>): Any? {
        val t = state
        val activity = t[0] as QuadrangleCropGroupActivity
        val view = t[1] as View
        val joinPoint = t[2] as JoinPoint
        QuadrangleCropGroupActivity.handleGroupClick(activity, view, joinPoint)
        return null
    }
}
