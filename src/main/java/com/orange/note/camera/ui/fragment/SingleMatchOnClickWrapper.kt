/*
 * Unpacks the fragment, clicked view and join point held in the closure state, in that order, and
 * passes them to XiaochengSingleMatchFragment.onClick_aroundBody0.
 */
package com.orange.note.camera.ui.fragment

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

// Closure that runs the original onClick body of the fragment
class SingleMatchOnClickWrapper(obj: Array<Any?>) : AroundClosure(obj) {
    override fun run(args: Array<Any?>): Any? {
        val params = this.state
        XiaochengSingleMatchFragment.onClick_aroundBody0(
            params[0] as XiaochengSingleMatchFragment,
            params[1] as View?, params[2] as JoinPoint
        )
        // Returns null because the wrapped click body has no result.
        return null
    }
}
