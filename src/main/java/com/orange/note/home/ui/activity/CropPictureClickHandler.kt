/*
 * Lets AspectJ around advice resume a crop-screen click: run reads activity, view and join point
 * from state and calls handleClick.
 */
package com.orange.note.home.ui.activity

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class CropPictureClickHandler(args: Array<Any?>) : AroundClosure(args) {

    override fun run(args: Array<Any>): Any? {
        CropPictureActivity.handleClick(state[0] as CropPictureActivity, state[1] as View, state[2] as JoinPoint)
        return null
    }
}
