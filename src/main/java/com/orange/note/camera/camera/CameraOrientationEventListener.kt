/*
 * Turns the device's orientation angle into portrait or landscape callbacks and ties the
 * orientation sensor to an activity's lifecycle. The constructor registers it as a lifecycle
 * observer, so it is switched on at ON_START and off at ON_STOP, and it detaches itself at
 * ON_DESTROY. The listener is called on every angle report inside a band, not only when the band
 * changes, so callers that need a transition must track the last state themselves.
 */
package com.orange.note.camera.camera

import android.view.OrientationEventListener

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class CameraOrientationEventListener(ctx: AppCompatActivity) :
    OrientationEventListener(ctx),
    LifecycleEventObserver {

    /**
     * This interface is implemented by the caller and set with setListener.
     */
    interface OrientationListener {
        fun onPortrait()
        fun onLandscape()
    }

    private var listener: OrientationListener? = null

    /**
     * A LifecycleRegistry brings a new observer up to the current state. If the activity has
     * already started, ON_START is delivered here and the sensor is enabled.
     */
    init {
        ctx.lifecycle.addObserver(this)
    }

    public fun disableOrientation() {
        super.disable()
    }

    public fun enableOrientation() {
        super.enable()
    }

    fun setListener(listener: OrientationListener?) {
        this.listener = listener
    }

    override fun onOrientationChanged(orientation: Int) {
        // Portrait covers 0..40, 321..359 and 140..220, and landscape covers 50..130 and 230..310.
        // Angles in the gaps (41..49, 131..139, 221..229, 311..320) and ORIENTATION_UNKNOWN (-1)
        // call nothing. For example 90 gives landscape and 45 gives nothing.
        if (orientation in 0..40 || orientation > 320 || orientation in 140..220) {
            //竖屏角度
            listener?.onPortrait()
        } else if (orientation in 230..310 || orientation in 50..130) {
            //横屏角度
            listener?.onLandscape()
        }
    }

    /**
     * Removing the observer on ON_DESTROY stops the activity's lifecycle from keeping a reference
     * to this listener.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                enableOrientation()
            }

            Lifecycle.Event.ON_STOP -> {
                disableOrientation()
            }

            Lifecycle.Event.ON_DESTROY -> {
                source.lifecycle.removeObserver(this)
            }

            else -> {}
        }
    }
}
