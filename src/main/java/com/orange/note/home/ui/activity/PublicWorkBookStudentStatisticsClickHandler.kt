/*
 * Around-closure that proceeds with a click by calling the activity's static handleClick with the
 * activity, view and join point stored in state.
 */
package com.orange.note.home.ui.activity

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class PublicWorkBookStudentStatisticsClickHandler(args: Array<Any?>) : AroundClosure(args) {

    override fun run(args: Array<Any>): Any? {
        PublicWorkBookStudentStatisticsActivity.handleClick(state[0] as PublicWorkBookStudentStatisticsActivity, state[1] as View, state[2] as JoinPoint)
        return null
    }
}
