/*
 * Builds a notification that shows the app's label and icon with a message from the caller,
 * registering its channel first on API 26 and above. It returns null only on those versions when
 * the NotificationManager is unavailable, and it uses the channel-less builder on older versions.
 */
package com.bytedance.game.showmaker.service

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

object ShowMakerNotificationHelper {

    // Notification ID.
    const val NOTIFICATION_ID = 0xDD

    // Notification channel ID.
    private const val CHANNEL_ID = "showmaker_notification_0"

    fun createNotification(app: Application, msg: String): Notification? {
        if (Build.VERSION.SDK_INT >= 26) {
            val channelName = NotificationText.notificationName()
            val channel =
                NotificationChannel(
                    CHANNEL_ID,
                    channelName,
                    NotificationManager.IMPORTANCE_LOW
                )
            val description = NotificationText.notificationDescription()
            channel.description = description

            val notificationManager =
                app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                    ?: return null
            notificationManager.createNotificationChannel(channel)
        }

        val builder: Notification.Builder =
            if (Build.VERSION.SDK_INT >= 26) {
                Notification.Builder(app, CHANNEL_ID)
            } else {
                Notification.Builder(app)
            }

        val appName: String =
            if (app.applicationInfo.labelRes == 0)
                app.applicationInfo.nonLocalizedLabel.toString()
            else
                app.getString(app.applicationInfo.labelRes)
        builder
            .setSmallIcon(
                app.packageManager
                    .getApplicationInfo(
                        app.packageName,
                        PackageManager.GET_META_DATA
                    ).icon
            )
            .setVibrate(longArrayOf(0))
            .setContentTitle(appName)
            .setWhen(System.currentTimeMillis())
            .setContentText(msg)
        val notification = builder.build()
        return notification
    }
}
