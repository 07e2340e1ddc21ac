/*
 * Around-closure for SelectChapterTagActivity clicks: state holds activity, view and join point at
 * indices 0 to 2, and run forwards them to handleClick, returning null.
 */
package com.orange.note.camera.ui.activity

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class SelectChapterTagOnClick constructor(
    args: Array<Any?>
) : AroundClosure(
    args
) {

    override fun run(args: Array<Any?>?): Any? {
        val activity = state[0] as SelectChapterTagActivity
        val v = state[1] as View?
        val joinPoint = state[2] as JoinPoint
        SelectChapterTagActivity.handleClick(activity, v, joinPoint)
        return null
    }

}
