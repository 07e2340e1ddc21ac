/*
 * g casts the three a_5 entries, in order, to ShareDocDialog, View? and c_2, passes them to
 * ShareDocDialog.dismissOnCancel, and returns null.
 */
package com.orange.note.home.widget

import android.view.View
import o.b.b.c_2
import o.b.c.b.a_2

class ShareDocDialogInvoker(args: Array<Any?>) : a_2(args) {

    override fun g(args: Array<Any?>): Any? {
        val that = this.a_5[0] as ShareDocDialog
        val v = this.a_5[1] as View?
        val joinPoint = this.a_5[2] as c_2
        ShareDocDialog.dismissOnCancel(that, v, joinPoint)
        return null
    }
}
