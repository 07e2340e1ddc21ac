package com.orange.note.home.ui.activity

import android.view.View
import org.aspectj.runtime.internal.AroundClosure

class ProblemListClickHandler(args: Array<Any?>) : AroundClosure(args) {

    override fun run(args: Array<Any>): Any? {
        // Indices 0 and 1 of state are activity and view.
        (state[0] as ProblemListActivity).onClick(state[1] as View)
        return null
    }
}
