/*
 * A narrow popup that shows a brightness icon over a progress bar, for use while a brightness
 * gesture is in progress. The caller builds it with the starting brightness. On each gesture step
 * it turns the gesture's change into a clamped target with getTargetBrightnessPercent, then passes
 * that value to updateBrightness. show sizes the popup against the parent view and places it near
 * the parent's left edge, centred vertically.
 */
package com.aliyun.vodplayerview.view.gesturedialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar

import com.aliyun.svideo.common.utils.DensityUtils
import com.aliyun.vodplayer.R

/**
 * initBright is the fixed baseline. Every target is worked out from it, not from the last target,
 * so the change passed in must be the total change since the gesture began.
 */
class HDBrightDialog(val context: Context, private val initBright: Int) : PopupWindow(context) {

    private var ivGesture: ImageView? = null
    private var pbGesture: ProgressBar? = null

    init {
        // The layout is inflated with no parent, so its root takes no layout params from a
        // container, and the width is fixed at 40dp.
        val view = LayoutInflater.from(context).inflate(R.layout.alivc_dialog_gesture_hd, null)
        contentView = view
        width = DensityUtils.dip2px(context, 40F)

        // 这两个属性让popupwindow可以相应touch事件
        this.setBackgroundDrawable(ColorDrawable(0))
        this.isTouchable = true
        this.isFocusable = true
        this.isOutsideTouchable = true

        pbGesture = view.findViewById(R.id.pb_gesture)
        ivGesture = view.findViewById(R.id.iv_gesture)

        ivGesture?.setImageResource(R.drawable.alivc_icon_dialog_light)
    }

    /**
     * A positive change lowers the result. The value is clamped to 0..100, for example initBright
     * 50 with change -30 gives 80, and with change 70 gives -20, which becomes 0.
     */
    fun getTargetBrightnessPercent(changePercent: Int): Int {
        var targetPercent = initBright - changePercent
        if (targetPercent > 100) {
            targetPercent = 100
        } else if (targetPercent < 0) {
            targetPercent = 0
        }
        return targetPercent
    }

    fun show(parent: View) {
        val location = IntArray(2)
        parent.getLocationInWindow(location)

        // The 240dp height is clamped between a third and two thirds of the parent's measured
        // height. For example, with a parent of 600px and a density of 3, 720px is cut to 400. If
        // the parent is not measured yet, both bounds are 0 and the height becomes 0.
        var height = DensityUtils.dip2px(context, 240F)
        val maxHeight = parent.measuredHeight * 2 / 3
        val minHeight = parent.measuredHeight / 3
        if (height >= maxHeight) {
            height = maxHeight
        } else if (height <= minHeight) {
            height = minHeight
        }
        // The height must be set before showAtLocation because the y offset reads getHeight().
        super.setHeight(height)
        // x sits 80px to the right of the parent's left edge in the window. y centres the popup,
        // for example parent top 100, parent height 600 and popup height 400 give 200.
        showAtLocation(parent, Gravity.TOP or Gravity.LEFT, location[0] + 80, location[1] + (parent.bottom - parent.top - getHeight()) / 2)
    }


    /**
     * ProgressBar clamps progress to its own range, and any exception is printed rather than
     * passed to the gesture handler.
     */
    fun updateBrightness(percent: Int) {
        try {
            pbGesture?.progress = percent
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
