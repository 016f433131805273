/*
 * Runs as a foreground service whose notification opens DisplayActivity with the extras of the
 * intent that started it. Each start command rebuilds that notification and calls startForeground
 * with it. Binding is not supported.
 */
package com.lenovo.hec.companionapp.notification

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.lenovo.hec.companionapp.DisplayActivity
import com.lenovo.hec.companionapp.R

class NotificationService : Service() {

    /**
     * The builder is created lazily because getString needs the service's context, which is not
     * attached while fields initialize. First use also creates the channel.
     */
    private val notificationBuilder: NotificationBuilder by lazy {
        NotificationBuilder(
            this,
            getString(R.string.app_name),
            getString(R.string.tap_to_view_extend_screen),
            CHANNEL_ID,
            getString(R.string.app_name)
        )
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        createNotification(intent)
        // After the system kills the service, START_STICKY recreates it with a null intent, which
        // createNotification ignores.
        return START_STICKY
    }

    private fun createNotification(intent: Intent?) {
        intent ?: return
        val intentToOpen = Intent(this, DisplayActivity::class.java)
        // Null extras leave the activity intent with no extras.
        intentToOpen.replaceExtras(intent.extras)
        val pendingIntent: PendingIntent = notificationBuilder.createPendingIntent(intentToOpen)
        val notification = notificationBuilder.buildNotification(pendingIntent)
        startForeground(NOTIFICATION_ID, notification)
    }

    companion object {
        const val CHANNEL_ID = "extend_screen_channel_id"
        /**
         * Using a fixed id means each start replaces the same notification.
         */
        const val NOTIFICATION_ID = 1
    }
}
