/*
 * Lets around advice continue a click: run casts state to activity, view and join point and hands
 * them to dispatchViewClick.
 */
package com.orange.note.home.ui.activity

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class WorkbookBindClickHandler(args: Array<Any?>) : AroundClosure(args) {

    override fun run(args: Array<Any>): Any? {
        WorkbookBindActivity.dispatchViewClick(state[0] as WorkbookBindActivity, state[1] as View, state[2] as JoinPoint)
        return null
    }
}
