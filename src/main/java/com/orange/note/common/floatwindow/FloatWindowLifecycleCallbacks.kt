package com.orange.note.common.floatwindow

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Moves the showing float window onto each screen the user comes to.
 */
internal class FloatWindowLifecycleCallbacks(private val floatWindow: FloatWindow) :
    Application.ActivityLifecycleCallbacks {

    override fun onActivityResumed(activity: Activity) {
        // show() takes the view off the previous screen and registers these callbacks again.
        floatWindow.show(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
