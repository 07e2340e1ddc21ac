/*
 * Lets click advice proceed into OriginalFragment: run ignores its argument, passes the captured
 * fragment, view and join point to onClick_aroundBody0, returns null.
 */
package com.orange.note.camera.ui.fragment

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class OriginalFragmentClickAdvice(os: Array<Any>) : AroundClosure(os) {

    override fun run(os: Array<Any>): Any? {
        val captured = state
        OriginalFragment.onClick_aroundBody0(captured[0] as OriginalFragment, captured[1] as View, captured[2] as JoinPoint)
        return null
    }
}
