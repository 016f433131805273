/*
 * A process-wide hub that fans configuration changes out to registered listeners. Callers obtain
 * the one shared instance through double-checked locking, add listeners, and call
 * notifyConfigurationChanged, which calls every listener in the order they were added. Listeners
 * override only the default no-op callback they need.
 */
package com.motorola.mobiledesktop.chooser;

import android.content.res.Configuration;

import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigurationNotifier {
    private static volatile ConfigurationNotifier instance;

    interface ConfigurationListener {
        default void onConfigurationChanged(Configuration newConfig) {
        }
    }


    public static ConfigurationNotifier getInstance() {
        if (instance == null) {
            synchronized (ConfigurationNotifier.class) {
                if (instance == null) {
                    instance = new ConfigurationNotifier();
                }
            }
        }
        return instance;
    }

    public void notifyConfigurationChanged(Configuration newConfig) {
        dispatchConfiguration(newConfig);
    }

    private void dispatchConfiguration(Configuration newConfig) {
        for (ConfigurationListener listener : listeners) {
            listener.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Iteration works over a snapshot of the list, so a listener added while a dispatch is running
     * gets no call in that pass and causes no ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<ConfigurationListener> listeners = new CopyOnWriteArrayList<>();

    private ConfigurationNotifier() {
    }

    /**
     * Null is ignored, but there is no duplicate check: adding the same listener twice means it is
     * called twice per change.
     */
    public void addListener(ConfigurationListener listener) {
        if (listener != null){
            listeners.add(listener);
        }
    }
}
