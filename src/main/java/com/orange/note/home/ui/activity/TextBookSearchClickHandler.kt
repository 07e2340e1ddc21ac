/*
 * Around-closure that, when proceeded, calls handleClick with the activity, view and join point
 * captured in state, then returns null.
 */
package com.orange.note.home.ui.activity

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class TextBookSearchClickHandler(args: Array<Any?>) : AroundClosure(args) {

    override fun run(args: Array<Any>): Any? {
        TextBookSearchActivity.handleClick(state[0] as TextBookSearchActivity, state[1] as View, state[2] as JoinPoint)
        return null
    }
}
