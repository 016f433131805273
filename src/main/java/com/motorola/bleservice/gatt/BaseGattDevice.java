/*
 * Base for GATT device classes that hold the Bluetooth manager, the context and a notification
 * callback, and that route work through an optional Handler. dispatchCallback wraps the callback
 * call in a Runnable and passes it to post, which either queues it on the handler or runs it at
 * once when no handler is set.
 */
package com.motorola.bleservice.gatt;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import ble.BleLog;

public abstract class BaseGattDevice {
    /**
     * The constructor leaves this null, and while it stays null each posted Runnable runs
     * synchronously on the caller's thread.
     */
    protected Handler handler;
    protected final BluetoothManager bluetoothManager;
    protected GattNotificationCallbackInterface callback;

    protected Context context;

    public BaseGattDevice(Context context, BluetoothManager bluetoothManager,
            GattNotificationCallbackInterface notificationCallback) {
        this.context = context;
        this.bluetoothManager = bluetoothManager;
        this.callback = notificationCallback;
    }

    protected void dispatchCallback(final int type, final String tag, final byte[] data) {
        post(new Runnable() {
            @Override
            public void run() {
                // Reads callback when the Runnable runs, not when it is posted, so a callback that
                // is replaced or cleared in between is the one used or skipped.
                GattNotificationCallbackInterface invocationCallback = callback;
                if (invocationCallback != null) {
                    invocationCallback.onGattNotificationCallback(type, tag, data);
                }
            }
        });
    }

    protected void post(Runnable r) {
        postDelayed(r, 0);
    }

    /**
     * Posts a Runnable onto the handler. If no handler is set, the runnable
     * is run immediately on the calling thread and the delay is ignored.
     */
    protected void postDelayed(Runnable r, int delay) {
        if (handler == null) {
            try {
                r.run();
            } catch (Exception e) {
                BleLog.error("BaseGattDevice", "Unhandled exception in callback", e);
            }
        } else {
            if (delay > 0) {
                handler.postDelayed(r, delay);
            } else {
                handler.post(r);
            }
        }
    }

    protected interface GattNotificationCallbackInterface {
        void onGattNotificationCallback(final int type, final String name, final byte[] value);
    }
}
