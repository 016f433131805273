/*
 * Builds the streaming notifications that put a Service into the foreground, all on a single
 * high-importance channel. Each send method first creates the channel if it is missing, then
 * builds a notification and passes it to startForeground under the shared id 101, so a later call
 * replaces whatever an earlier one showed. cancelAppStreamingNotification ends the foreground
 * state and removes that notification. cancelAllNotification goes through NotificationManager and
 * removes every notification this app has posted.
 */
package com.syteza.continuity.board.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.syteza.continuity.board.R;

public class FSNotifications {
    public static final String FS_PACKAGE_NAME = "com.lenovo.hec.lenovoextend";
    /**
     * This is the activity class that the started notification opens, inside the package
     * FS_PACKAGE_NAME.
     */
    public static final String FS_CLASS_NAME = "com.syteza.continuity.board.FSPanelForwardActivity";
    public static final String APP_STREAMING_CHANNEL_ID = "app_streaming_id";

    /**
     * Both send methods use this id, so the request notification and the started notification
     * replace each other and are never shown side by side.
     */
    public static final int APP_STREAMING_NOTIFICATION_ID = 101;

    /**
     * The channel is created only when the lookup returns null. Its name and description both come
     * from the connection_connected string, and its importance is HIGH.
     */
    private static void initAppStreamingNotificationChannelID(Context context) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationChannel notificationChannel = notificationManager.getNotificationChannel(APP_STREAMING_CHANNEL_ID);
        if (notificationChannel == null) {
            final NotificationChannel appStreamingChannel = new NotificationChannel(APP_STREAMING_CHANNEL_ID, context.getString(R.string.connection_connected), NotificationManager.IMPORTANCE_HIGH);
            String appStreamingNotificationDescription = context.getString(R.string.connection_connected);
            appStreamingChannel.setDescription(appStreamingNotificationDescription);
            notificationManager.createNotificationChannel(appStreamingChannel);
        }
    }

    public static void sendAppStreamingStartedNotification(Service service, String appName) {
        NotificationCompat.Builder builder;
        // On API 26 and later a notification posted to a channel that does not exist is not shown,
        // so the channel is ensured before anything is built.
        FSNotifications.initAppStreamingNotificationChannelID(service);

        Intent intent = new Intent();
        intent.setClassName(FSNotifications.FS_PACKAGE_NAME, FSNotifications.FS_CLASS_NAME);
        intent.putExtra("fromStatus", true);
        // The intent carries "fromStatus"=true, so the opened activity can tell that it was
        // launched from this notification.
        final PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_MUTABLE);

        new NotificationCompat.Builder(service).setChannelId(APP_STREAMING_CHANNEL_ID);
        // The text built here becomes the notification's content text, and the banner title string
        // becomes the content title.
        String title = service.getString(R.string.connection_connected) + " \"" + appName + "\"";
        String content = service.getString(R.string. fs_panel_banner_title);
        builder = new NotificationCompat.Builder(service, APP_STREAMING_CHANNEL_ID);
        builder.setContentTitle(content)
                .setContentText(title)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_launcher_foreground_fs)
                .setOngoing(true);
        builder.setTicker("LenovoOneEnhancedStatusbar");
        service.startForeground(APP_STREAMING_NOTIFICATION_ID, builder.build());
    }

    /**
     * Unlike the started variant, this one sets no content intent, so tapping it opens nothing.
     * Its text is the quoted app name followed by the invite tips string.
     */
    public static void sendAppStreamingRequestNotification(Service service, String appName) {
        NotificationCompat.Builder builder;
        FSNotifications.initAppStreamingNotificationChannelID(service);

        new NotificationCompat.Builder(service).setChannelId(APP_STREAMING_CHANNEL_ID);
        String title = "\"" + appName + "\" " + service.getString(R.string.fs_invite_tips);
        String content = service.getString(R.string. fs_panel_banner_title);
        builder = new NotificationCompat.Builder(service, APP_STREAMING_CHANNEL_ID);
        builder.setContentTitle(content)
                .setContentText(title)
                .setSmallIcon(R.drawable.ic_launcher_foreground_fs)
                .setOngoing(true);
        service.startForeground(APP_STREAMING_NOTIFICATION_ID, builder.build());
    }

    public static void cancelAllNotification(Context context) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Passing true removes the foreground notification along with the foreground state. The
     * service itself keeps running.
     */
    public static void cancelAppStreamingNotification(Service service) {
        service.stopForeground(true);
    }
}
