/*
 * Finishes the held activity with an OK result whenever a broadcast reaches this receiver,
 * ignoring the intent's contents.
 */
package com.orange.note.camera.ui.broadcast

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import java.lang.ref.WeakReference

class FinishActivityBroadcastReceiver : BroadcastReceiver {

    /**
     * The weak reference does not keep the activity alive, so after collection get() returns null
     * and nothing happens.
     */
    private val activityRef: WeakReference<Activity>

    constructor(activity: Activity) {
        this.activityRef = WeakReference(activity)
    }

    public override fun onReceive(context: Context?, intent: Intent?) {
        val activity = activityRef.get()
        // The result is set before finish so that the caller receives it.
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }
}
