/*
 * Replays a click captured by AspectJ around advice: state holds activity, view and join point, in
 * that order, for handleViewClick.
 */
package com.orange.note.home.ui.activity

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class PhoneLoginClickHandler(args: Array<Any?>) : AroundClosure(args) {

    override fun run(args: Array<Any>): Any? {
        PhoneLoginActivity.handleViewClick(state[0] as PhoneLoginActivity, state[1] as View, state[2] as JoinPoint)
        return null
    }
}
