package com.orange.note.camera.ui.fragment

import android.view.View
import org.aspectj.runtime.internal.AroundClosure

class TwoPageItemOtherFragmentClickAdvice(os: Array<Any>) : AroundClosure(os) {

    override fun run(os: Array<Any>): Any? {
        val captured = state
        // Calls the fragment's onClick with the captured state; casts throw if slots are reordered.
        (captured[0] as TwoPageItemOtherFragment).onClick(captured[1] as View)
        return null
    }
}
