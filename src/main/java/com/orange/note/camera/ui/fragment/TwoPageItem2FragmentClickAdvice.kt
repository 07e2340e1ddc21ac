package com.orange.note.camera.ui.fragment

import android.view.View
import org.aspectj.runtime.internal.AroundClosure

class TwoPageItem2FragmentClickAdvice(os: Array<Any>) : AroundClosure(os) {

    override fun run(os: Array<Any>): Any? {
        val captured = state
        // Forwards the captured view to the captured fragment; run ignores its own argument.
        (captured[0] as TwoPageItem2Fragment).onClick(captured[1] as View)
        return null
    }
}
