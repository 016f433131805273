/*
 * Registers the app's two notification channels, alerts at high importance and general at default
 * importance, with names taken from string resources.
 */
package app.taskbar;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.Arrays;
import java.util.List;

public class NotificationChannels {
    public static String CHANNEL_ID_ALERTS = "ALR";
    public static String CHANNEL_ID_GENERAL = "GENERALS";

    public static void createChannels(Context context) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

        List<NotificationChannel> channelsList = Arrays.asList(
                new NotificationChannel(
                        CHANNEL_ID_ALERTS,
                        context.getString(R.string.mode_chooser_notification_channel_alerts),
                        NotificationManager.IMPORTANCE_HIGH),
                new NotificationChannel(
                        CHANNEL_ID_GENERAL,
                        context.getString(R.string.mode_chooser_notification_channel_general),
                        NotificationManager.IMPORTANCE_DEFAULT)
        );

        // Creating a channel whose id already exists does not duplicate it, so this can run at
        // every start. The system keeps any importance the user has changed.
        notificationManager.createNotificationChannels(channelsList);
    }
}
