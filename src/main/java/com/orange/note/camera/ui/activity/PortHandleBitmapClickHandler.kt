package com.orange.note.camera.ui.activity

import android.view.View

import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

/**
 * State order is activity, view, join point; any other order or type throws ClassCastException
 * here.
 */
open class PortHandleBitmapClickHandler(state: Array<Any?>) : AroundClosure(state) {

    // Runs the woven click body with the captured activity, view and join point.
    public override fun run(args: Array<Any?>): Any? {
        val t = state
        val activity = t[0] as PortHandleBitmapActivity
        val view = t[1] as View
        val joinPoint = t[2] as JoinPoint
        PortHandleBitmapActivity.handleToolClick(activity, view, joinPoint)
        return null
    }
}
