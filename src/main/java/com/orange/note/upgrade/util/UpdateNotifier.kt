/*
 * Posts the app-update notifications: an ongoing "download started" one, then a "download
 * complete" one that opens the installer when tapped. Both are built by one shared builder and use
 * the same id, so the second replaces the first.
 */
package com.orange.note.upgrade.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.orange.note.upgrade.R
import java.io.File

object UpdateNotifier {
    /**
     * Both notifications share this id, so the complete one overwrites the ongoing one instead of
     * adding a second.
     */
    const val NOTIFICATION_ID = 0x7570
    private const val CHANNEL_ID = "upgrade"

    private fun builder(context: Context): NotificationCompat.Builder {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // From Android O a notification needs a channel, so it is created on first use at low
        // importance and reused after that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(NotificationChannel(CHANNEL_ID,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
        }
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(context.getString(R.string.app_name))
    }

    @JvmStatic
    fun showStartDownloadNotification(context: Context) {
        // Ongoing, so the user cannot swipe it away while the download runs.
        val n = builder(context).setContentText(context.getString(R.string.update_start_download))
            .setOngoing(true).build()
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(NOTIFICATION_ID, n)
    }

    /** Tapping the notification opens the installer for the downloaded file. */
    @JvmStatic
    fun showDownloadCompleteNotification(context: Context, file: File) {
        // FLAG_IMMUTABLE exists only from API 23, so older devices pass no extra flag.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
        val pi = PendingIntent.getActivity(context, 0, ApkUtils.installIntent(context, file), flags)
        val n = builder(context).setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentText(context.getString(R.string.update_download_complete))
            .setAutoCancel(true).setContentIntent(pi).build()
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(NOTIFICATION_ID, n)
    }
}
