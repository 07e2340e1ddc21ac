/*
 * Around-closure for XiaochengMatchEditActivity: run casts state 0 to 2 to activity, view and join
 * point, forwards them to onEditIconClick and returns null.
 */
package com.orange.note.camera.ui.activity

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class XiaochengMatchEditOnClick constructor(
    args: Array<Any?>
) : AroundClosure(
    args
) {
    override fun run(args: Array<Any?>?): Any? {
        XiaochengMatchEditActivity.onEditIconClick(state[0] as XiaochengMatchEditActivity, state[1] as View?, state[2] as JoinPoint)
        return null
    }
}
