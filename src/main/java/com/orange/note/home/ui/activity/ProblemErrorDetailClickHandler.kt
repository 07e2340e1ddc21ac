/*
 * Closure for AspectJ around advice: run casts state entries 0, 1 and 2 to activity, view and join
 * point and calls handleClick.
 */
package com.orange.note.home.ui.activity

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class ProblemErrorDetailClickHandler(args: Array<Any?>) : AroundClosure(args) {

    override fun run(args: Array<Any>): Any? {
        ProblemErrorDetailActivity.handleClick(state[0] as ProblemErrorDetailActivity, state[1] as View, state[2] as JoinPoint)
        return null
    }
}
