/*
 * Lets click advice proceed into XiaochengMatchFragment: run ignores its argument and passes the
 * captured fragment, view and join point to onClick_aroundBody0, returning null.
 */
package com.orange.note.camera.ui.fragment

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class XiaochengMatchFragmentClickAdvice(os: Array<Any>) : AroundClosure(os) {

    override fun run(args: Array<Any>): Any? {
        val captured = state
        XiaochengMatchFragment.onClick_aroundBody0(captured[0] as XiaochengMatchFragment, captured[1] as View, captured[2] as JoinPoint)
        return null
    }
}
