/*
 * AspectJ around-closure whose run forwards the stored activity, view and join point to
 * handleClick; the constructor array must keep that order.
 */
package com.orange.note.home.ui.activity

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class StudentStudyReportClickHandler(args: Array<Any?>) : AroundClosure(args) {

    override fun run(args: Array<Any>): Any? {
        StudentStudyReportActivity.handleClick(state[0] as StudentStudyReportActivity, state[1] as View, state[2] as JoinPoint)
        return null
    }
}
