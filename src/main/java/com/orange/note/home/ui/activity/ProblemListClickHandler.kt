package com.orange.note.home.ui.activity

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class ProblemListClickHandler(args: Array<Any?>) : AroundClosure(args) {

    override fun run(args: Array<Any>): Any? {
        // Indices 0, 1 and 2 of state are activity, view and join point.
        (state[0] as ProblemListActivity).onClick(state[1] as View)
        return null
    }
}
