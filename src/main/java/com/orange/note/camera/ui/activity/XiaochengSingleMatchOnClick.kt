/*
 * Built by the activity's onClick and handed to SingleClickManager's aroundOnClick. Its run casts
 * state 0 to 2 and calls handleClick, returning null.
 */
package com.orange.note.camera.ui.activity

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class XiaochengSingleMatchOnClick constructor(
    args: Array<Any?>
) : AroundClosure(
    args
) {
    override fun run(args: Array<Any?>?): Any? {
        val activity = state[0] as XiaochengSingleMatchActivity
        val v = state[1] as View?
        val joinPoint = state[2] as JoinPoint
        XiaochengSingleMatchActivity.handleClick(activity, v, joinPoint)
        return null
    }
}
