/*
 * Turns screen broadcasts and default-display state changes into small integer events for one
 * listener. register hooks up both the broadcast receiver and the display listener, and unregister
 * removes both. An atomic flag makes a second register, or an unregister with nothing registered,
 * a logged no-op. Display callbacks arrive on the main looper and are compared with the last state
 * seen, so repeated notices of one state give a single event.
 */
package com.motorola.bleservice.device.advertise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;

import java.util.concurrent.atomic.AtomicBoolean;

import ble.BleLog;

/**
 * Reports screen and display changes as the event numbers the advertisers switch on:
 * 0 screen on, 1 screen off, 2 user present (unlocked), 3 display on, 4 display off.
 */
public class ScreenStatusChangeReceiver extends BroadcastReceiver implements DisplayManager.DisplayListener {
    private static final String TAG = "ScreenStatusChangeReceiver";
    private final onScreenStatusChangedListener listener;
    private final DisplayManager displayManager;
    /**
     * Flipped with getAndSet, so only the call that actually changes it touches the system
     * registrations, even when two threads race.
     */
    private final AtomicBoolean registered = new AtomicBoolean(false);
    /**
     * Starts as STATE_UNKNOWN, so the first on or off reading of the default display is always
     * reported.
     */
    private int lastDisplayState = Display.STATE_UNKNOWN;

    public ScreenStatusChangeReceiver(Context context, onScreenStatusChangedListener listener) {
        this.listener = listener;
        this.displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }

    public void register(Context context) {
        if (registered.getAndSet(true)) {
            BleLog.debug(TAG, "already register");
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(this, filter);
        // Callbacks are posted to the main looper, so onDisplayChanged and the lastDisplayState it
        // updates stay on one thread.
        displayManager.registerDisplayListener(this, new Handler(Looper.getMainLooper()));
    }

    public void unregister(Context context) {
        if (!registered.getAndSet(false)) {
            BleLog.debug(TAG, "already unregister");
            return;
        }
        context.unregisterReceiver(this);
        displayManager.unregisterDisplayListener(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            listener.onScreenStatusChanged(0);
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            listener.onScreenStatusChanged(1);
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            listener.onScreenStatusChanged(2);
        }
    }

    @Override
    public void onDisplayChanged(int displayId) {
        // Only the default display counts; changes on any other display id are ignored.
        if (displayId != Display.DEFAULT_DISPLAY) {
            return;
        }
        int state = displayManager.getDisplay(displayId).getState();
        if (state == lastDisplayState) {
            return;
        }
        // Stored even when the state is neither on nor off, so a doze or unknown state reports
        // nothing but lets a later return to on fire event 3 again.
        lastDisplayState = state;
        if (state == Display.STATE_ON) {
            listener.onScreenStatusChanged(3);
        } else if (state == Display.STATE_OFF) {
            listener.onScreenStatusChanged(4);
        }
    }

    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }

    public interface onScreenStatusChangedListener {
        void onScreenStatusChanged(int event);
    }
}
