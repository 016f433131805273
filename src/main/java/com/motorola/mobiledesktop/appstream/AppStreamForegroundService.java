/*
 * Foreground service for app streaming that shows the notification built by
 * ConnectNotificationManager and cannot be bound.
 */
package com.motorola.mobiledesktop.appstream;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.util.AppLog;

import com.motorola.mobiledesktop.manager.ConnectNotificationManager;

public class AppStreamForegroundService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.debug("AppStreamForegroundService", "onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug("AppStreamForegroundService", "onDestroy()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.debug("AppStreamForegroundService", "onStartCommand()");
        ConnectNotificationManager ncm = ConnectNotificationManager.getInstance(this);
        Notification notification = ncm.createAppStreamNotification();
        if (notification != null) {
            startForeground(ncm.getNotificationId(15), notification);
        } else {
            AppLog.error("AppStreamForegroundService", "onStartCommand() notification is null!");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returning null means the service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
