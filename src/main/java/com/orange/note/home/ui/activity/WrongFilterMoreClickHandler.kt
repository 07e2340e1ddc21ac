package com.orange.note.home.ui.activity

import android.view.View
import org.aspectj.runtime.internal.AroundClosure

class WrongFilterMoreClickHandler(args: Array<Any?>) : AroundClosure(args) {

    override fun run(args: Array<Any>): Any? {
        (state[0] as WrongFilterMoreActivity).onClick(state[1] as View)
        // The closure result is always null, regardless of what onClick does.
        return null
    }
}
