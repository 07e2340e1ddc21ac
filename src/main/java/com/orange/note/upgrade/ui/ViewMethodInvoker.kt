/*
 * An AspectJ around-closure that, when run, casts its three stored state values, passes them to
 * UpgradeDialog.injectView and returns null.
 */
package com.orange.note.upgrade.ui

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

open class ViewMethodInvoker(os: Array<Any>) : AroundClosure(os) {
    override fun run(os: Array<Any>): Any? {
        UpgradeDialog.injectView(state[0] as UpgradeDialog, state[1] as View, state[2] as JoinPoint)
        return null
    }
}
