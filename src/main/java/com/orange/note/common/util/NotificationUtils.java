/*
 * Reports through NotificationManagerCompat whether notifications are enabled for this app.
 */
package com.orange.note.common.util;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class NotificationUtils {
    private NotificationUtils() {
    }

    /**
     * 检查通知权限
     */
    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
