/*
 * Keeps a single shared list of LocaleListener objects and calls each one whenever the system
 * broadcasts a locale change. The receiver hears nothing until register is called with a context;
 * listeners may be added before or after that.
 */
package com.motorola.mobiledesktop.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

public class LocaleManager {
    private final List<LocaleListener> listeners;
    private final BroadcastReceiver localeReceiver;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile LocaleManager instance;

    public static LocaleManager getInstance() {
        if (instance == null) {
            synchronized (LocaleManager.class) {
                if (instance == null) {
                    instance = new LocaleManager();
                }
            }
        }
        return instance;
    }

    private LocaleManager() {
        listeners = new ArrayList<>();

        localeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Listeners run on a copy taken under the lock, so they may add or remove
                // listeners from inside onLocaleChanged, and other threads do not wait for dispatch.
                List<LocaleListener> snapshot;
                synchronized (listeners) {
                    snapshot = new ArrayList<>(listeners);
                }
                for (LocaleListener listener : snapshot) {
                    listener.onLocaleChanged();
                }
            }
        };
    }

    public interface LocaleListener {

        void onLocaleChanged();
    }

    /**
     * Each call registers the same receiver again with the given context.
     */
    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);

        context.registerReceiver(localeReceiver, intentFilter);
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice per change.
     */
    public void addListener(LocaleListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * ArrayList.remove drops only the first occurrence of a duplicate.
     */
    public void removeListener(LocaleListener listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }
}
