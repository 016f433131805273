package com.motorola.cn.shareunion.motowebsocket;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.motorola.mobiledesktop.MobileDesktopApplication;

/**
 * Service kept started while shares run. It is also the Context of the share connection (file
 * scans) and hands transfer events to the share task manager.
 */
public class ConnectService extends Service {

    public ConnectService() {
        Context app = MobileDesktopApplication.getAppContext();
        if (app != null) {
            attachBaseContext(app);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // An instance made with new already runs on the application context.
        if (getBaseContext() == null) {
            super.attachBaseContext(base);
        }
    }

    public IShareProcessCallback getShareProcessCallback() {
        return ShareTaskManager.getInstance();
    }

    public IShareProcessCallback getShareCallback() {
        return ShareTaskManager.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
