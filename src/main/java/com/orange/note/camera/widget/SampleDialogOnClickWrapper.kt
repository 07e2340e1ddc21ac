/*
 * Unpacks the dialog, clicked view and join point from a_5, in that order, and hands them to
 * PageSampleDialog.handleClick.
 */
package com.orange.note.camera.widget

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

// Closure that runs the original onClick body of PageSampleDialog
class SampleDialogOnClickWrapper(obj: Array<Any?>) : AroundClosure(obj) {
    override fun run(args: Array<Any?>): Any? {
        val params = this.a_5
        PageSampleDialog.handleClick(
            params[0] as PageSampleDialog,
            params[1] as View?, params[2] as JoinPoint
        )
        // Returns null because the click handler has no result.
        return null
    }
}
