/*
 * Wraps a captured toolbar click as an AspectJ around-closure: run ignores its own arguments and
 * passes the stored activity, view and join point to handleToolbarClick.
 */
package com.orange.note.home.ui.activity

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class ClassStatisticsClickHandler(args: Array<Any?>) : AroundClosure(args) {

    override fun run(args: Array<Any>): Any? {
        ClassStatisticsActivity.handleToolbarClick(state[0] as ClassStatisticsActivity, state[1] as View, state[2] as JoinPoint)
        return null
    }
}
