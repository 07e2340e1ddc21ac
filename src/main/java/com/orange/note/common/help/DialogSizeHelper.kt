/*
 * Sizes and styles a window as a bottom sheet: each attach call forwards an activity's or dialog's
 * window to one shared routine that pins it to the bottom, clears padding, applies the rounded-top
 * background and sets its size from screen ratios given by a SizeProvider.
 */
package com.orange.note.common.help

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.Window
import com.orange.note.common.R
import com.orange.note.common.util.DensityUtils

/**
 * 对话框尺寸工具类
 */
class DialogSizeHelper {

    interface SizeProvider {
        //宽度占屏比
        fun getWidthRatio(): Float = 1.0f

        //高度占屏比
        fun getHeightRatio(): Float = 0.65f
    }

    /**
     * Width and height are screen size times ratio, truncated by toInt. For example, a 2000 px
     * screen with the default 0.65 gives 1300 px. A null window skips every call, including the
     * size arguments.
     */
    private fun applyWindowLayout(window: Window?, observer: SizeProvider) {
        window?.setGravity(Gravity.BOTTOM)
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.setBackgroundDrawableResource(R.drawable.common_shape_white_r16_top)
        window?.setLayout(
            (DensityUtils.getScreenWidth(window.context) * observer.getWidthRatio()).toInt(),
            (DensityUtils.getScreenHeight(window.context) * observer.getHeightRatio()).toInt()
        )
    }

    fun attachToActivity(activity: Activity, observer: SizeProvider) {
        applyWindowLayout(activity.window, observer)
    }

    fun attachToDialog(dialog: Dialog, observer: SizeProvider) {
        applyWindowLayout(dialog.window, observer)
    }
}
