package com.orange.note.home.widget

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

/**
 * Around-closure that runs the original click handling of [XueQingSettingDialog].
 */
class ClickInvocation(args: Array<Any?>) : AroundClosure(args) {
    override fun run(args: Array<Any?>): Any? {
        // The state order must be dialog, view, join point at indices 0, 1 and 2. The handler
        // yields no value, so null is returned.
        XueQingSettingDialog.handleClick(state[0] as XueQingSettingDialog, state[1] as View, state[2] as JoinPoint)
        return null
    }

}
