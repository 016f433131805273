/*
 * Background intent service that handles only the RESTART_APP action and asks the stream manager
 * to restart the app on the display given by "display_id". Intents with any other action, or a
 * null intent, do nothing.
 */
package com.motorola.mobiledesktop.desktop.output;

import android.app.IntentService;
import android.content.Intent;
import android.view.Display;

import app.util.AppLog;

import com.motorola.mobiledesktop.appstream.AppStreamManager;

public class RemoteIntentService extends IntentService {

    private static final String TAG = "RemoteIntentService";

    public RemoteIntentService(){
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.debug(TAG, "onCreate");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppLog.debug(TAG, "onHandleIntent");

        if (null == intent) {
            return;
        }

        String action = intent.getAction();
        AppLog.debug(TAG, "onHandleIntent:" + action);
        if ("com.motorola.mobiledesktop.action.RESTART_APP".equals(action)) {
            // A missing extra yields -1, which equals Display.INVALID_DISPLAY and is rejected in
            // restartApp.
            int displayId = intent.getIntExtra("display_id", -1);
            restartApp(displayId);
        }
    }

    private void restartApp(int displayId) {
        // Only secondary displays pass. For example, -1 (missing or invalid) and 0 (the device's
        // main screen) both return without a restart.
        if (displayId == Display.INVALID_DISPLAY || displayId == Display.DEFAULT_DISPLAY) {
            return;
        }
        AppStreamManager.getInstance(this).restartApp(displayId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug(TAG, "onDestroy");
    }
}
