/*
 * Bound service that gives each binding client a HelperBinderImpl, keeps it in a map keyed by the
 * bind intent's filter hash, and releases every stored binder when the service is destroyed.
 */
package com.syteza.continuity.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

public class AppSDKHelperService extends Service {
    private static final String TAG = "AppSDKHelperService";
    private static final boolean DEBUG = true;
    private static final String INTENT_ACTION = "zui.fs.service.BIND_SDK_HELPER_SERVICE";

    private HelperBinderImpl mHelperBinder;

    public AppSDKHelperService() {
    }

    /**
     * Clients bind with this action-only intent, and its filterHashCode becomes the map key in
     * onBind.
     */
    public static Intent getIntent() {
        return new Intent(INTENT_ACTION);
    }

    /**
     * The key is Intent.filterHashCode, so intents that differ only in extras land in the same
     * slot, and a later put for such an intent replaces the earlier binder.
     */
    ConcurrentHashMap<Integer, HelperBinderImpl> mHelperBinderMap = new ConcurrentHashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        HelperBinderImpl helperBinder = new HelperBinderImpl(getApplicationContext());
        mHelperBinderMap.put(intent.filterHashCode(), helperBinder);
        return helperBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (DEBUG) Log.d(TAG, "onUnbind - intent:" + intent + ", callingPid:" + Binder.getCallingPid() + ", callingUid:" + Binder.getCallingUid());
        // The system hands this intent's binder to later binds until the service is destroyed,
        // so the binder stays in the map and onDestroy releases it.
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (!mHelperBinderMap.isEmpty()) {
            // Each binder unregisters from the shared AppSDKHelper and drops its client listeners
            // before the map is cleared.
            for (HelperBinderImpl helperBinderImpl : mHelperBinderMap.values()) {
                helperBinderImpl.release();
            }
            mHelperBinderMap.clear();
            mHelperBinder = null;
        }
        super.onDestroy();
    }
}
