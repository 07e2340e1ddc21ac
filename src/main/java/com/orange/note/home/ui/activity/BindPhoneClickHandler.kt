package com.orange.note.home.ui.activity

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class BindPhoneClickHandler(args: Array<Any?>) : AroundClosure(args) {

    override fun run(args: Array<Any>): Any? {
        // Uses the state captured at construction: activity, view and join point, in that order.
        (state[0] as BindPhoneActivity).onClick(state[1] as View)
        return null
    }
}
