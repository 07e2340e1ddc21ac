/*
 * Keeps the last offline progress model handed to setProgress and attaches a set of activity
 * lifecycle callbacks to the application. Every callback body is empty, so registering only adds
 * the object to the application's callback list.
 */
package com.orange.note.home

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.orange.note.common.BaseApp
import com.orange.note.home.http.model.OfflineProgressModel

object OfflineProgressTracker {

    /**
     * Null until setProgress is first called; each later call replaces the previous model.
     */
    private var progress: OfflineProgressModel? = null

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }
    }

    fun setProgress(offlineProgressModel: OfflineProgressModel) {
        progress = offlineProgressModel
    }

    fun register() {
        BaseApp.getInstance().registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    /**
     * Removes the same single callback instance that register added.
     */
    fun unregister() {
        BaseApp.getInstance().unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
    }
}
