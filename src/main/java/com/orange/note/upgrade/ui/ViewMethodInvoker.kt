package com.orange.note.upgrade.ui

import android.view.View
import o.b.b.c_2
import o.b.c.b.a_2

open class ViewMethodInvoker(os: Array<Any>) : a_2(os) {
    override fun g(os: Array<Any>): Any? {
        UpgradeDialog.injectView(a_5[0] as UpgradeDialog, a_5[1] as View, a_5[2] as c_2)
        return null
    }
}
