package com.orange.note.camera.ui.fragment

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class TwoPageItemOtherFragmentClickAdvice(os: Array<Any>) : AroundClosure(os) {

    override fun run(os: Array<Any>): Any? {
        val captured = state
        // Calls onClick_aroundBody0 with the captured state; casts throw if slots are reordered.
        TwoPageItemOtherFragment.onClick_aroundBody0(captured[0] as TwoPageItemOtherFragment, captured[1] as View, captured[2] as JoinPoint)
        return null
    }
}
