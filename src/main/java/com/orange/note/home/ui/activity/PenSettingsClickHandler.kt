/*
 * Around-closure that, when the advice proceeds, hands the stored activity, view and join point to
 * handleSwitchClick and always returns null.
 */
package com.orange.note.home.ui.activity

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class PenSettingsClickHandler(args: Array<Any?>) : AroundClosure(args) {

    override fun run(args: Array<Any>): Any? {
        PenSettingsActivity.handleSwitchClick(state[0] as PenSettingsActivity, state[1] as View, state[2] as JoinPoint)
        return null
    }
}
