/*
 * Creates a high-importance notification channel when constructed, so every notification built
 * later is posted on a channel that already exists. Callers wrap an activity intent with
 * createPendingIntent and pass the result to buildNotification. That call yields a notification
 * with the fixed title, text and app icon, which opens the activity when tapped.
 */
package com.lenovo.hec.companionapp.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.lenovo.hec.companionapp.R

class NotificationBuilder(
    private val context: Context,
    private val title: String,
    private val content: String,
    private val channelId: String,
    private val channelName: String
) {
    /**
     * Re-creating a channel whose id already exists does not add a duplicate; Android only updates
     * its name.
     */
    init {
        createNotificationChannel()
    }

    fun createNotificationChannel() {
        val importance = NotificationManager.IMPORTANCE_HIGH

        val notificationChannel =
            NotificationChannel(channelId, channelName, importance)

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(notificationChannel)
    }

    /**
     * The passed intent's flags are overwritten. The activity is reused if it is on top, and any
     * activities above it are cleared. With request code 0 and FLAG_UPDATE_CURRENT, a matching
     * earlier PendingIntent is reused and its extras are replaced by this intent's extras.
     */
    fun createPendingIntent(intent: Intent): PendingIntent {
        intent.flags =
            Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP

        val pendingIntent: PendingIntent =
            PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        return pendingIntent
    }

    fun buildNotification(pendingIntent: PendingIntent): Notification {
        return NotificationCompat.Builder(context, channelId)
            .setContentTitle(title)
            .setContentText(content)
            .setSmallIcon(R.drawable.ic_app_logo)
            .setContentIntent(pendingIntent)
            .build()
    }
}
