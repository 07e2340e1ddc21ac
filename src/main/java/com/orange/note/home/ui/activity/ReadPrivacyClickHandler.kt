/*
 * Resumes an intercepted click: run ignores its arguments, reads activity, view and join point
 * from state and calls handleClick.
 */
package com.orange.note.home.ui.activity

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class ReadPrivacyClickHandler(args: Array<Any?>) : AroundClosure(args) {

    override fun run(args: Array<Any>): Any? {
        ReadPrivacyActivity.handleClick(state[0] as ReadPrivacyActivity, state[1] as View, state[2] as JoinPoint)
        return null
    }
}
