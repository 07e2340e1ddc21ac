package com.orange.note.home.widget

import android.view.View
import o.b.b.c_2
import o.b.c.b.a_2

class SplashPrivacyInvoker(args: Array<Any?>) : a_2(args) {

    override fun g(args: Array<Any?>): Any? {
        // Unpacks the array built in SplashPrivacyDialog.onClick; the slot order must stay
        // (dialog, view, join point).
        val that = this.a_5[0] as SplashPrivacyDialog
        val v = this.a_5[1] as View?
        val joinPoint = this.a_5[2] as c_2
        SplashPrivacyDialog.handleClick(that, v, joinPoint)
        return null
    }
}
