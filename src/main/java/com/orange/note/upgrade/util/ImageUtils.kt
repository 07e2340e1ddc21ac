/*
 * Checks through ActivityManager whether the process named like the package is in the foreground.
 * A missing service or a missing process list gives false.
 */
package com.orange.note.upgrade.util

import android.app.ActivityManager
import android.content.Context

object ImageUtils {
    /** Whether one of this app's processes is the foreground one. */
    @JvmStatic
    fun isAppInForeground(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        val processes = am.runningAppProcesses ?: return false
        return processes.any {
            // A process with a suffixed name never matches.
            it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                it.processName == context.packageName
        }
    }
}
