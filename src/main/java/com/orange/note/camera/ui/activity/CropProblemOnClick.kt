/*
 * Around-closure for CropProblemActivity clicks: state holds activity, view and join point at
 * indices 0 to 2, and run forwards them to handleClick and returns null.
 */
package com.orange.note.camera.ui.activity

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class CropProblemOnClick constructor(
    args: Array<Any?>
) : AroundClosure(
    args
) {
    override fun run(args: Array<Any?>?): Any? {
        val activity = state[0] as CropProblemActivity
        val v = state[1] as View?
        val joinPoint = state[2] as JoinPoint
        CropProblemActivity.handleClick(activity, v, joinPoint)
        return null
    }
}
