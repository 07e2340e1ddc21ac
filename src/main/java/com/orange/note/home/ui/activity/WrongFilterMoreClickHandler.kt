package com.orange.note.home.ui.activity

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class WrongFilterMoreClickHandler(args: Array<Any?>) : AroundClosure(args) {

    override fun run(args: Array<Any>): Any? {
        WrongFilterMoreActivity.handleFilterClick(state[0] as WrongFilterMoreActivity, state[1] as View, state[2] as JoinPoint)
        // The closure result is always null, regardless of what handleFilterClick does.
        return null
    }
}
