/*
 * A narrow popup that shows a volume icon over a progress bar while a volume gesture is in
 * progress. The caller builds it with the starting volume and turns each gesture change into a
 * clamped target with getTargetVolume. It then shows that target with updateVolume. show sizes the
 * popup from the parent's measured height in the same way as the brightness popup, but puts it
 * near the parent's right edge, centred vertically.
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
 * initVolume is the fixed baseline that every target is worked out from, so changes must be totals
 * since the gesture began, not steps.
 */
class HDVolumeDialog(val context: Context, private val initVolume: Float) : PopupWindow(context) {

    private var ivGesture: ImageView? = null
    private var pbGesture: ProgressBar? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.alivc_dialog_gesture_hd, null)
        contentView = view
        width = DensityUtils.dip2px(context, 40F)

        this.setBackgroundDrawable(ColorDrawable(0))
        this.isTouchable = true
        this.isFocusable = true
        this.isOutsideTouchable = true

        pbGesture = view.findViewById(R.id.pb_gesture)
        ivGesture = view.findViewById(R.id.iv_gesture)

        ivGesture?.setImageResource(R.drawable.alivc_icon_dialog_volume)
    }

    /**
     * The Int change is subtracted from the Float baseline, and a positive change lowers the
     * volume. For example 40 minus -20 gives 60, and the result is clamped to 0..100.
     */
    fun getTargetVolume(changePercent: Int): Float {
        var targetVolume = initVolume - changePercent
        if (targetVolume > 100) {
            targetVolume = 100F
        } else if (targetVolume < 0) {
            targetVolume = 0F
        }
        return targetVolume
    }

    fun show(parent: View) {
        val location = IntArray(2)
        parent.getLocationInWindow(location)

        // The 240dp height is clamped to between a third and two thirds of the parent's measured
        // height.
        var height = DensityUtils.dip2px(context, 240F)
        val maxHeight = parent.measuredHeight * 2 / 3
        val minHeight = parent.measuredHeight / 3
        if (height >= maxHeight) {
            height = maxHeight
        } else if (height <= minHeight) {
            height = minHeight
        }
        super.setHeight(height)
        // x puts the popup's right edge 80px inside the parent's right edge, for example parent
        // width 1000 and popup width 120 give the parent's left plus 800. y centres the popup
        // vertically.
        showAtLocation(parent, Gravity.TOP or Gravity.LEFT, location[0] + (parent.right - parent.left - width) - 80, location[1] + (parent.bottom - parent.top - getHeight()) / 2)
    }


    /**
     * toInt truncates toward zero, so 37.9 shows as 37. ProgressBar then clamps the value to its
     * own range.
     */
    fun updateVolume(volume: Float) {
        try {
            pbGesture?.progress = volume.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
