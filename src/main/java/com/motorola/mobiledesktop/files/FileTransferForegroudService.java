/*
 * Runs as a foreground service while files are being received. Each start command creates a
 * low-importance notification channel, builds a notification that opens
 * FileReceiveProgressActivity when tapped, and promotes the service with startForeground. The
 * other lifecycle callbacks only log and defer to Service.
 */
package com.motorola.mobiledesktop.files;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.motorola.mobiledesktop.files.pc2phone.FileReceiveProgressActivity;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.util.AppLog;

import java.security.SecureRandom;

public class FileTransferForegroudService extends Service {

    private final static String TAG = "FileTransferForegroudService";
    /**
     * Drawn once per process from SecureRandom and may be any int, negative included; every start
     * reuses it, so repeated starts replace one notification instead of adding more.
     */
    private final static int notificationId = new SecureRandom().nextInt();

    private void createNotification() {
        AppLog.debug(TAG, "createNotification()");
        String name = getString(R.string.app_name);
        String channelId = "ReadyFor_file_transfer";
        // Creating a channel with an existing id updates that channel rather than adding a second
        // one, so this can run on every start.
        NotificationChannel chan = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW);
        // Lets the full notification show on the lock screen.
        chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        // Tapping opens FileReceiveProgressActivity; FLAG_IMMUTABLE fixes the intent's contents,
        // and FLAG_UPDATE_CURRENT refreshes an existing matching PendingIntent.
        Notification notification = notificationBuilder.setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.file_exchange_file_drop_isrunning))
                .setSmallIcon(R.drawable.ic_ready_for_icon_single_color)
                .setContentIntent(
                        PendingIntent.getActivity(
                                this,
                                0,
                                new Intent(this, FileReceiveProgressActivity.class),
                                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .build();

        // Promotes the service to the foreground with this notification; a later call with the
        // same id replaces it.
        startForeground(notificationId, notification);
        AppLog.debug(TAG, "serviceid :" + notificationId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppLog.debug(TAG, "onBind()");
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.debug(TAG, "onCreate()");
    }

    @Override
    public void onDestroy() {
        AppLog.debug(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        AppLog.debug(TAG, "onStart()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.debug(TAG, "onStartCommand()");
        // The notification is rebuilt and posted on every start command, not only the first.
        createNotification();
        return super.onStartCommand(intent, flags, startId);
    }
}
