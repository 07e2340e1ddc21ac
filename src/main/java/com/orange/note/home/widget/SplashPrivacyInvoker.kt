/*
 * An AroundClosure whose run unpacks its state as dialog, view and join point, in the order
 * SplashPrivacyDialog.onClick stored them, and forwards them to handleClick.
 */
package com.orange.note.home.widget

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class SplashPrivacyInvoker(args: Array<Any?>) : AroundClosure(args) {

    override fun run(args: Array<Any?>): Any? {
        val dialog = this.state[0] as SplashPrivacyDialog
        val v = this.state[1] as View?
        val joinPoint = this.state[2] as JoinPoint
        SplashPrivacyDialog.handleClick(dialog, v, joinPoint)
        return null
    }
}
