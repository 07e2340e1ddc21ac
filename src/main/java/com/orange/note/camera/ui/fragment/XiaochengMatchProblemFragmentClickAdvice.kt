/*
 * Lets click advice proceed into XiaochengMatchProblemFragment: run ignores its argument and
 * passes the captured fragment, view and join point to the static onClick_aroundBody0, returning
 * null.
 */
package com.orange.note.camera.ui.fragment

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class XiaochengMatchProblemFragmentClickAdvice(os: Array<Any>) : AroundClosure(os) {

    override fun run(args: Array<Any>): Any? {
        val captured = state
        XiaochengMatchProblemFragment.onClick_aroundBody0(captured[0] as XiaochengMatchProblemFragment, captured[1] as View, captured[2] as JoinPoint)
        return null
    }
}
