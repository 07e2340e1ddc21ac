/*
 * Lets click advice proceed into ProblemDetailInfoFragment: run ignores its argument and passes
 * the captured fragment, view and join point to the static onClick_aroundBody0, returning null.
 */
package com.orange.note.camera.ui.fragment

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class ProblemDetailInfoFragmentClickAdvice(os: Array<Any>) : AroundClosure(os) {

    override fun run(os: Array<Any>): Any? {
        val captured = state
        ProblemDetailInfoFragment.onClick_aroundBody0(captured[0] as ProblemDetailInfoFragment, captured[1] as View, captured[2] as JoinPoint)
        return null
    }
}
