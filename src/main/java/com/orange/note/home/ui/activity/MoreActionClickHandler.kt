/*
 * AspectJ around-closure for a click: run passes the activity, view and join point held in state
 * to handleClick, declares JSONException for Java callers, and returns null.
 */
package com.orange.note.home.ui.activity

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure
import org.json.JSONException

class MoreActionClickHandler(args: Array<Any?>) : AroundClosure(args) {

    @Throws(JSONException::class)
    override fun run(args: Array<Any>): Any? {
        MoreActionActivity.handleClick(state[0] as MoreActionActivity, state[1] as View, state[2] as JoinPoint)
        return null
    }
}
