package com.motorola.mobiledesktop.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that forwards ACTION_LOCALE_CHANGED broadcasts to registered listeners.
 */
public class LocaleManager {
    private final List<LocaleListener> listeners;
    private final BroadcastReceiver localeReceiver;
    private static LocaleManager instance;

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
                // Listeners run while the lock is held. Adding or removing a listener from inside
                // onLocaleChanged on this thread throws ConcurrentModificationException, and other
                // threads wait until dispatch ends.
                synchronized (listeners) {
                    for (LocaleListener listener : listeners) {
                        listener.onLocaleChanged();
                    }
                }
            }
        };
    }

    public interface LocaleListener {

        void onLocaleChanged();
    }

    /**
     * Each call registers the same receiver with the given context; no callbacks arrive before the
     * first call.
     */
    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);

        context.registerReceiver(localeReceiver, intentFilter);
    }

    public void addListener(LocaleListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(LocaleListener listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }
}
