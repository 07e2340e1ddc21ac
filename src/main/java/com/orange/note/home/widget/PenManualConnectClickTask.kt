/*
 * Closure for the single-click aspect. Its run casts state as dialog, view and join point, in that
 * order, passes them to PenManualConnectDialog.onClickBody and returns null.
 */
package com.orange.note.home.widget

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class PenManualConnectClickTask(state: Array<Any?>): AroundClosure(state) {

    override fun run(args: Array<Any?>): Any? {
        val state = this.state
        PenManualConnectDialog.onClickBody(state[0] as PenManualConnectDialog, state[1] as View?, state[2] as JoinPoint)
        return null
    }
}
