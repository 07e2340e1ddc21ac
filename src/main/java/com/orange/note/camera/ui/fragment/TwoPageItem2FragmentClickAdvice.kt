/*
 * Lets click advice proceed into TwoPageItem2Fragment: run ignores its argument and passes the
 * captured fragment, view and join point to onClick_aroundBody0, returning null.
 */
package com.orange.note.camera.ui.fragment

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class TwoPageItem2FragmentClickAdvice(os: Array<Any>) : AroundClosure(os) {

    override fun run(os: Array<Any>): Any? {
        val captured = state
        TwoPageItem2Fragment.onClick_aroundBody0(captured[0] as TwoPageItem2Fragment, captured[1] as View, captured[2] as JoinPoint)
        return null
    }
}
