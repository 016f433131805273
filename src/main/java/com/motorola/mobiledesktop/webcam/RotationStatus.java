/*
 * Turns raw device orientation degrees into one of four rotations and pushes each change to
 * registered listeners. The first addListener call creates and enables an
 * OrientationEventListener. The removal that empties the list disables and drops it, so the sensor
 * runs only while someone listens. Each orientation event is bucketed by normalizeRotation and
 * stored in the public rotation field. Listeners are told only when the bucket differs from the
 * last one.
 */
package com.motorola.mobiledesktop.webcam;

import android.content.Context;
import android.view.OrientationEventListener;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The current rotations in <code>{0, 90, 180, 270}</code>.
 * <p>
 * The user must invoke {@link #addListener(Context, UpdateInterface)} after
 * instantiation to activate it. It also must invoke {@link #removeListener(UpdateInterface)}
 * before it is finished (e.g., calling to {@code finish()} on a Activity) to deactivate it.
 */
public class RotationStatus {

    /**
     * Last reported rotation. It starts at 0 and is written by the orientation callback before
     * listeners are notified.
     */
    public int rotation = 0;

    private RotationOrientationListener orientationListener = null;

    private final List<UpdateInterface> listeners = new ArrayList<>();

    /**
     * The sensor listener is created only when the list is empty at call time, so later calls just
     * append. Adding the same listener twice makes it notified twice.
     */
    public void addListener(Context context, UpdateInterface listener) {
    AppLog.debug("RotationStatus","addListener");
        synchronized (this.listeners) {
            if (this.listeners.isEmpty()) {
                this.orientationListener = new RotationOrientationListener(context);
                this.orientationListener.enable();
            }
            this.listeners.add(listener);
        }
    }

    /**
     * Compares by identity and removes every matching entry. An unknown listener leaves both the
     * list and the sensor untouched.
     */
    public void removeListener(UpdateInterface listener) {
    synchronized (this.listeners) {
            Iterator<UpdateInterface> it = this.listeners.iterator();
            while (it.hasNext()) {
                UpdateInterface l = it.next();
                if (l == listener) {
                    it.remove();
                    AppLog.debug("RotationStatus","removeListener");
                    if (this.listeners.isEmpty()) {
                        this.orientationListener.disable();
                        this.orientationListener = null;
                    }
                }
            }
        }
    }

    /**
     * Buckets degrees around each quarter turn: 100 gives 90, 300 gives 270, and 316 to 359 wrap
     * back to 0. The -1 that OrientationEventListener reports when the device lies flat also
     * yields 0.
     */
    private int normalizeRotation(int orientation) {
        if (orientation <= 45) {
            return 0;
        } else if (orientation <= 135) {
            return 90;
        } else if (orientation <= 225) {
            return 180;
        } else if (orientation <= 315) {
            return 270;
        }
        return 0;
    }

    public interface UpdateInterface {
        void onRotationUpdate(int rotation);
    }

    private class RotationOrientationListener extends OrientationEventListener {

        public RotationOrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            int r = normalizeRotation(orientation);
            if (r != rotation) {
                rotation = r;
                // Listeners are called while the list lock is held, so add and remove calls from
                // other threads wait until notification ends.
                synchronized (listeners) {
                    if (!listeners.isEmpty()) {
                        for (final UpdateInterface l : listeners) {
                            l.onRotationUpdate(rotation);
                        }
                    }
                }
            }
        }
    }
}
