package com.orange.note.camera.ui.fragment

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class TwoPageItem1FragmentClickAdvice(os: Array<Any>) : AroundClosure(os) {

    override fun run(os: Array<Any>): Any? {
        val captured = state
        // Forwards the captured fragment, view and join point; null stands for onClick's empty
        // result.
        TwoPageItem1Fragment.onClick_aroundBody0(captured[0] as TwoPageItem1Fragment, captured[1] as View, captured[2] as JoinPoint)
        return null
    }
}
