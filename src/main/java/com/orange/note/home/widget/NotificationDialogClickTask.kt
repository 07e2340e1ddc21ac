/*
 * Closure passed to the single-click aspect. Its run casts state as dialog, view and join point,
 * in that order, forwards them to NotificationDialog.onClickBody and returns null.
 */
package com.orange.note.home.widget

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class NotificationDialogClickTask(state: Array<Any?>): AroundClosure(state) {

    override fun run(args: Array<Any?>): Any? {
        val state = this.state
        NotificationDialog.onClickBody(state[0] as NotificationDialog, state[1] as View?, state[2] as JoinPoint)
        return null
    }
}
