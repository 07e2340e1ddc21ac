/*
 * Closure given to the click aspect; when it runs, it reads the dialog, the clicked view and the
 * join point from its state array in the order that UserPrivacyDialog.onClick stores them, then
 * calls dispatchClick.
 */
package com.orange.note.home.widget

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class UserPrivacyClickInvocation(args: Array<out Any?>?) : AroundClosure(args) {
    override fun run(args: Array<out Any?>?): Any? {
        val target: UserPrivacyDialog = this.state[0] as UserPrivacyDialog
        val view: View? = this.state[1] as View?
        val jp: JoinPoint = this.state[2] as JoinPoint
        UserPrivacyDialog.dispatchClick(target, view, jp)
        return null
    }
}
