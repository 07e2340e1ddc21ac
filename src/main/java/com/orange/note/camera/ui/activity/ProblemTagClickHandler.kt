package com.orange.note.camera.ui.activity

import android.view.View

import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

/**
 * The state array must hold activity, view and join point at indices 0, 1, 2, or a cast fails.
 */
open class ProblemTagClickHandler(state: Array<Any?>) : AroundClosure(state) {

    // Runs the woven click body with the captured activity, view and join point.
    public override fun run(args: Array<Any?>): Any? {
        val t = state
        val activity = t[0] as ProblemTagActivity
        val view = t[1] as View
        val joinPoint = t[2] as JoinPoint
        ProblemTagActivity.handleClick(activity, view, joinPoint)
        return null
    }
}
