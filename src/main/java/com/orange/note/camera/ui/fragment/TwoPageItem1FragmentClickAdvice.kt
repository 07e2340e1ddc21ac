package com.orange.note.camera.ui.fragment

import android.view.View
import org.aspectj.runtime.internal.AroundClosure

class TwoPageItem1FragmentClickAdvice(os: Array<Any>) : AroundClosure(os) {

    override fun run(os: Array<Any>): Any? {
        val captured = state
        // Forwards the captured view to the captured fragment; null stands for onClick's empty
        // result.
        (captured[0] as TwoPageItem1Fragment).onClick(captured[1] as View)
        return null
    }
}
