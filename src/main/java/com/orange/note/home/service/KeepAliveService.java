/*
 * Runs a started service that moves itself into the foreground with a persistent notification,
 * which opens HomeActivity when tapped. onStartCommand builds the PendingIntent with flags chosen
 * by SDK level. On Android O and later it creates a notification channel, and below that it uses
 * the compat builder. Either way it calls startForeground, and onDestroy takes the notification
 * down again.
 */
package com.orange.note.home.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.orange.note.home.R;
import com.orange.note.home.ui.activity.HomeActivity;

public class KeepAliveService extends Service {
    private final String tag = "KeepAliveService";
    public KeepAliveService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 服务销毁的时候移除前台服务。
        stopForeground(true);
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent homeActivityintent = new Intent(this, HomeActivity.class);
        PendingIntent pendingIntent = null;
        // Android 12 and later require an explicit mutability flag, so FLAG_IMMUTABLE is added
        // there; FLAG_UPDATE_CURRENT lets a repeated start reuse request code 0 with the intent's
        // current contents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, homeActivityintent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            // Before Android 12 the PendingIntent is one-shot, so it can launch HomeActivity only
            // once.
            pendingIntent = PendingIntent.getActivity(this, 0, homeActivityintent, PendingIntent.FLAG_ONE_SHOT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification must name a registered channel; this id has to match
            // setChannelId below, and re-creating it on each start keeps the existing channel
            // rather than adding another.
            final NotificationChannel notificationChannel = new NotificationChannel("CHANNEL_ONE_ID", "CHANNEL_ONE_ID", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);

            Notification notification = new Notification.Builder(this)
                    .setChannelId("CHANNEL_ONE_ID")
                    .setTicker("sample")
                    .setSmallIcon(R.drawable.home_cg_logo)
                    .setContentTitle("示例应用")
                    .setContentIntent(pendingIntent)
                    .setContentText("示例应用正在运行")
                    .build();

            // FLAG_NO_CLEAR keeps the notification from being removed by the user's clear-all
            // action.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            // Both branches use id 1, so a second start replaces the same notification instead of
            // adding one.
            startForeground(1, notification);
        } else {
            Notification notification = new NotificationCompat.Builder(this,"orange").setContentTitle("示例应用")
                    .setContentText("示例应用正在运行")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.home_cg_logo)
                    .setContentIntent(pendingIntent)
                    .build();

            notification.flags |= Notification.FLAG_NO_CLEAR;
            startForeground(1, notification);
        }
        return super.onStartCommand(homeActivityintent, flags, startId);
    }

}
