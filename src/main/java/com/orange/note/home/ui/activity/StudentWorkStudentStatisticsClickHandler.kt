/*
 * Replays a click under AspectJ around advice, passing state's activity, view and join point to
 * handleClick; a different state order fails the casts.
 */
package com.orange.note.home.ui.activity

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class StudentWorkStudentStatisticsClickHandler(args: Array<Any?>) : AroundClosure(args) {

    override fun run(args: Array<Any>): Any? {
        StudentWorkStudentStatisticsActivity.handleClick(state[0] as StudentWorkStudentStatisticsActivity, state[1] as View, state[2] as JoinPoint)
        return null
    }
}
