/*
 * Builds a notification titled with the app's label, showing the given text and the app icon. On
 * Android O and later it first registers a low-importance channel, and returns null if the
 * notification service cannot be obtained. It only builds the notification and does not post it.
 */
package com.bytedance.ttgame.module.screenrecord

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.NotificationCompat

object NotificationHelper {
    private const val CHANNEL_ID = "g_screenrecord"
    private const val CHANNEL_ID_DES = "g_screenrecord"

    @Throws(PackageManager.NameNotFoundException::class)
    fun buildNotification(app: Application, msg: String): Notification? {
        val pkgMgr = app.packageManager
        // Channels exist only from Android O. IMPORTANCE_LOW keeps this notification from making
        // sound or showing a heads-up. Re-creating the same channel id on each call does not make
        // a duplicate.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel =
                NotificationChannel(CHANNEL_ID, CHANNEL_ID_DES, NotificationManager.IMPORTANCE_LOW)
            channel.description = "Reminders"
            // The null return can happen only on O and later, because earlier versions skip this
            // lookup.
            val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                ?: return null
            nm.createNotificationChannel(channel)
        }

        val notificationBuilder: NotificationCompat.Builder =
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationCompat.Builder(app, CHANNEL_ID)
            } else {
                // Before O there are no channels, so the builder takes no channel id.
                NotificationCompat.Builder(app)
            }
        val title: String
        val labelRes = app.applicationInfo.labelRes
        // A labelRes of 0 means the label is stored as a literal in nonLocalizedLabel rather than
        // as a string resource.
        title = if (labelRes == 0) {
            app.applicationInfo.nonLocalizedLabel.toString()
        } else {
            app.getString(labelRes)
        }

        // Throws NameNotFoundException if the package cannot be found, which is why the method
        // declares @Throws for Java callers.
        val applicationInfo = pkgMgr.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
        notificationBuilder.setSmallIcon(applicationInfo.icon).setVibrate(longArrayOf(0))
                .setContentTitle(title)
                .setContentText(msg)
        return notificationBuilder.build()
    }

}
