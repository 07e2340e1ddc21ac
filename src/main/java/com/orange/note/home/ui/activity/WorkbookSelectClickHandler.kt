/*
 * Around-closure that resumes a click by passing the stored activity, view and join point to
 * onViewClick; run always returns null.
 */
package com.orange.note.home.ui.activity

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class WorkbookSelectClickHandler(args: Array<Any?>) : AroundClosure(args) {

    override fun run(args: Array<Any>): Any? {
        WorkbookSelectActivity.onViewClick(state[0] as WorkbookSelectActivity, state[1] as View, state[2] as JoinPoint)
        return null
    }
}
