/*
 * Watches the global device_name setting and tells a single listener whenever the content resolver
 * reports a change. An atomic registered flag makes registerObserver and unregisterObserver
 * idempotent, so repeated calls only log. onChange is delivered through the handler given to the
 * constructor and is dropped while no listener is set.
 */
package com.motorola.bleservice.device.advertise;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import java.util.concurrent.atomic.AtomicBoolean;

import ble.BleLog;

public class DeviceNameObserver extends ContentObserver {
    private static String TAG = "DeviceNameContentObserver";
    private AtomicBoolean registered = new AtomicBoolean(false);
    private DeviceNameListener listener;

    public DeviceNameObserver(Handler handler) {
        super(handler);
    }

    public void setListener(DeviceNameListener listener) {
        this.listener = listener;
    }

    public void unregisterObserver(Context context) {
        if (!registered.get()) {
            BleLog.debug(TAG, "already unregister");
            return;
        }
        registered.set(false);
        ContentResolver resolver = context.getContentResolver();
        resolver.unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (listener != null) {
            listener.onDeviceNameChanged();
        }

    }

    public void registerObserver(Context context) {
        if (registered.get()) {
            BleLog.debug(TAG, "already register");
            return;
        }
        registered.set(true);
        // Only this exact URI is watched; passing false means changes to descendant URIs do not
        // notify.
        Uri uri = Settings.Global.getUriFor("device_name");
        ContentResolver resolver = context.getContentResolver();
        resolver.registerContentObserver(uri, false, this);
    }

    interface DeviceNameListener {
        void onDeviceNameChanged();
    }
}
