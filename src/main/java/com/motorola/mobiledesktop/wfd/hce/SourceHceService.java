/*
 * Bound and startable service that only logs its lifecycle; binding hands out a plain Binder that
 * defines no transactions of its own.
 */
package com.motorola.mobiledesktop.wfd.hce;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.util.AppLog;

public class SourceHceService extends Service {
    private static final String LOG_TAG = "SourceHceService";

    private IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        AppLog.info(LOG_TAG, "onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.info(LOG_TAG, "onCreate");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppLog.info(LOG_TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.info(LOG_TAG, "onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed, without
        // redelivering the intent; the intent is not read here anyway.
        return START_STICKY;
    }
}
