/*
 * AspectJ closure for a click: run ignores its parameter and calls handleClick with the activity,
 * view and join point kept in state.
 */
package com.orange.note.home.ui.activity

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class WorkbookSearchClickHandler(args: Array<Any?>) : AroundClosure(args) {

    override fun run(args: Array<Any>): Any? {
        WorkbookSearchActivity.handleClick(state[0] as WorkbookSearchActivity, state[1] as View, state[2] as JoinPoint)
        return null
    }
}
