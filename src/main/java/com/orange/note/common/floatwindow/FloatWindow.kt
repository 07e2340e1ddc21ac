/*
 * Shows a builder-configured view as an overlay inside an activity's content frame, placed by its
 * top and left margins. show first hides any current overlay, then records the activity, clamps
 * the stored position to the screen and adds the view. update clamps again and lays the view out
 * anew, and hide removes it. The attached flag makes repeated attach and hide calls return early,
 * and every exception is caught and printed rather than thrown.
 */
package com.orange.note.common.floatwindow

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.orange.note.common.util.DensityUtils as ScreenUtils

internal class FloatWindow constructor(private val builder: FloatWindowBuilder) : FloatWindowContract {
    private var activity: Activity? = null
    private var attached = false

    private val layoutParamsInternal by
        lazy { FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT) }
    /**
     * Registered with the application on show unless that is skipped, and unregistered on hide.
     */
    private val lifecycleCallbacksInternal by lazy { FloatWindowLifecycleCallbacks(this) }

    private fun findContentView(activity: Activity?): ViewGroup? = activity?.findViewById(android.R.id.content)

    private fun attachView() {
        try {
            if (attached) {
                return
            }

            attached = true

            updatePosition()
            // A view can have only one parent, so it is detached from any earlier parent before
            // being added here.
            builder.view?.parent?.let { (it as ViewGroup).removeView(builder.view) }

            val contentView = findContentView(activity)
            contentView?.addView(builder.view, layoutParamsInternal)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    private fun updatePosition() {
        builder.view?.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Keep the view inside the screen bounds
        var x = builder.position.first
        if (x < 0) {
            x = 0
        } else if (x > ScreenUtils.getScreenWidth(activity) - (builder.view?.measuredWidth ?: 0)) {
            x = ScreenUtils.getScreenWidth(activity) - (builder.view?.measuredWidth ?: 0)
        }

        var y = builder.position.second
        if (y < 0) {
            y = 0
        } else if (y > ScreenUtils.getScreenHeight(activity) - (builder.view?.measuredHeight ?: 0)) {
            y = ScreenUtils.getScreenHeight(activity) - (builder.view?.measuredHeight ?: 0)
        }
        // Writes the clamped values back, so later updates start from the on-screen position.
        builder.withPosition(x, y)

        layoutParamsInternal.setMargins(x, y, 0, 0)

        // Binds the touch handler to this window each time the position is computed again.
        builder.draggable?.attach(this)
    }

    override fun isShowing(): Boolean = attached

    override fun show(activity: Activity, skipLifecycleCallbacks: Boolean) {
        try {
            if (builder.view == null) {
                throw  NullPointerException("contentView is must not be null")
            }

            // Removes any earlier overlay, which may be in another activity, before the activity
            // reference is replaced.
            hide()

            this.activity = activity

            attachView()

            if (!skipLifecycleCallbacks) {
                activity.application?.registerActivityLifecycleCallbacks(lifecycleCallbacksInternal)
            }
        } catch (ex: Exception) {

            ex.printStackTrace()
        }

    }

    override fun update() {
        try {
            updatePosition()

            val contentView = findContentView(activity)
            contentView?.updateViewLayout(builder.view, layoutParamsInternal)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    override fun hide() {
        try {
            if (!attached) {
                return
            }

            attached = false

            activity?.application?.unregisterActivityLifecycleCallbacks(lifecycleCallbacksInternal)

            val contentView = findContentView(activity)
            contentView?.removeView(builder.view)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }
}
