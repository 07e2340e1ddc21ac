/*
 * AspectJ around-closure for a click: run passes state's activity, view and join point to
 * validateAndSave, declaring JSONException so Java callers must handle it.
 */
package com.orange.note.home.ui.activity

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure
import org.json.JSONException

class XueQingSettingClickHandler(args: Array<Any?>) : AroundClosure(args) {

    @Throws(JSONException::class)
    override fun run(args: Array<Any>): Any? {
        XueQingSettingActivity.validateAndSave(state[0] as XueQingSettingActivity, state[1] as View, state[2] as JoinPoint)
        return null
    }
}
