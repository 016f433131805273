package com.motorola.mobiledesktop.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * One-shot countdown: calls its listener on the main thread when the time runs out, unless it is
 * cancelled first. restart() counts the same time again from now.
 */
public class TimeoutCalculator {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutRunnable = this::onTimeout;
    private long timeoutMs;
    private TimeoutListener listener;

    public interface TimeoutListener {
        void onTimeout();
    }

    public synchronized void start(long timeoutMs, TimeoutListener listener) {
        this.timeoutMs = timeoutMs;
        this.listener = listener;
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, timeoutMs);
    }

    public synchronized void restart() {
        if (listener != null) {
            start(timeoutMs, listener);
        }
    }

    public synchronized void cancel() {
        handler.removeCallbacks(timeoutRunnable);
        listener = null;
    }

    public void stop() {
        cancel();
    }

    private void onTimeout() {
        TimeoutListener l;
        synchronized (this) {
            l = listener;
            listener = null;
        }
        if (l != null) {
            l.onTimeout();
        }
    }
}
