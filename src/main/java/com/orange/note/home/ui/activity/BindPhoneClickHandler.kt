package com.orange.note.home.ui.activity

import android.view.View
import org.aspectj.runtime.internal.AroundClosure

class BindPhoneClickHandler(args: Array<Any?>) : AroundClosure(args) {

    override fun run(args: Array<Any>): Any? {
        // Uses the state captured at construction: the activity, then the view.
        (state[0] as BindPhoneActivity).onClick(state[1] as View)
        return null
    }
}
