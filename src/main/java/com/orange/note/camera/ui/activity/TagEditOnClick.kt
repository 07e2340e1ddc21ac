package com.orange.note.camera.ui.activity

import android.view.View
import org.aspectj.runtime.internal.AroundClosure

/**
 * Forwards to the activity's onClick (which runs handleSaveClick) and always returns null, since
 * the click handler has no result.
 */
class TagEditOnClick constructor(
    args: Array<Any?>
) : AroundClosure(
    args
) {

    override fun run(args: Array<Any?>?): Any? {
        val activity = state[0] as TagEditActivity
        val view = state[1] as View?
        activity.onClick(view)
        return null
    }

}
