/*
 * Started service whose only job is to move itself into the foreground with a notification as soon
 * as it is created; it accepts no bindings.
 */
package com.motorola.mobiledesktop.dbg;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.motorola.readyfor.plugin.appstreaming.R;

public class ProjectionService extends Service {
    // step 1 create a  notification channel constants
    private final String channelId = "com.motorola.mobiledesktop.dbg.MediaService";
    private final String channelName = "com.motorola.mobiledesktop.dbg.channel_name";
    private final String channelDescription = "com.motorola.mobiledesktop.dbg.channel_desc";
    // step 2 run this service in the foreground
    public void startForegroundNotification() {
        // start a notification
        // create a pending intent, defining the intent we want to trigger when we press the notification
        Intent notificationIntent = new Intent(this, ProjectionService.class);
        // Tapping the notification sends a start intent to this same service again; FLAG_IMMUTABLE
        // stops the system from filling in extras.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // configure the notification channel, etc.
        Notification notification = new NotificationCompat.Builder(this,
                channelId)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.ic_launcher_foreground))
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setContentTitle("Mirror Activity")
                .setContentText("Test only")
                .setContentIntent(pendingIntent).build();
        // The channel must be registered before startForeground posts a notification that names
        // it; registering an existing id again does not add a second channel.
        NotificationChannel channel = new NotificationChannel(channelId, channelName,
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(channelDescription);
        NotificationManager notificationManager
                = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        // step 3 // create channel
        notificationManager.createNotificationChannel(channel);
        //step 4 trigger the front service
        int SERVICE_ID = 1;
        // startForeground requires a nonzero id; 1 identifies this notification for later updates
        // or removal.
        startForeground(SERVICE_ID, notification);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs once per service instance, so a repeated startService from the activity
        // does not post the notification again.
        startForegroundNotification();
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding; the service is used only through startService.
        return null;
    }
}
