package com.orange.note.camera.ui.activity

import android.view.View

import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

/**
 * The state array must hold activity, view and join point at indices 0, 1, 2, or a cast fails.
 */
open class MultiMatchProblemClickHandler(state: Array<Any?>) : AroundClosure(state) {

    // Runs the woven click body with the captured activity, view and join point.
    public override fun run(args: Array<Any?>): Any? {
        val captured = state
        val activity = captured[0] as MultiMatchProblemActivity
        val view = captured[1] as View
        val joinPoint = captured[2] as JoinPoint
        MultiMatchProblemActivity.handleViewClick(activity, view, joinPoint)
        // The click body returns nothing, so the closure returns null.
        return null
    }
}
