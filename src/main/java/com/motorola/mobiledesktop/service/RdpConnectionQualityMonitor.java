/*
 * Turns round-trip-time reports into a three-level connection quality and tells a listener only
 * when the level changes. Each report joins a window of the last five samples, and the integer
 * mean of that window is mapped to 3 for 100 ms or less, 2 for 300 ms or less, and 1 above that.
 * startMonitoring sets the listener and registers for reports, and stopMonitoring reverses both.
 */
package com.motorola.mobiledesktop.service;

import android.content.Context;

import com.motorola.mobiledesktop.manager.RdpNetworkManager;

import app.util.AppLog;

import java.util.LinkedList;

public class RdpConnectionQualityMonitor implements RdpNetworkManager.RdpRttListener {
    private RdpNetworkManager networkManager;
    private final LinkedList<Long> rttSamples = new LinkedList<Long>();
    /**
     * Starts at -1, which is never a computed level, so the first report always reaches the
     * listener.
     */
    private int lastLevel = -1;
    private OnConnectionQualityListener listener;

    public interface OnConnectionQualityListener {
        // Defines the quality levels
        // 1 - bad
        // 2 - medium
        // 3 - good
        void onQualityChange(int level);
    }

    public RdpConnectionQualityMonitor(Context context) {
        networkManager = RdpNetworkManager.getInstance(context);
    }

    private void addRttSample(long sample) {
        rttSamples.add(sample);
        // Keep last 5 samples
        if (rttSamples.size() > 5) {
            // Removes the head, which is the oldest sample.
            rttSamples.remove();
        }
    }

    private void unregisterRttListener() {
        networkManager.removeRttListener(this);
    }

    public void stopMonitoring() {
        // The listener is cleared first, so a report already in progress won't reach it.
        listener = null;
        unregisterRttListener();
    }

    /**
     * Example: samples 80, 120 and 90 average to 96 (integer division of 290 by 3), giving level
     * 3; a further 900 raises the mean to 297, giving level 2.
     */
    private int computeQualityLevel(long rttMillis) {
        addRttSample(rttMillis);
        long meanRtt = averageRtt();
        int quality;
        if (meanRtt <= 100) {
            quality = 3;
        } else if (meanRtt <= 300) {
            quality = 2;
        } else {
            quality = 1;
        }

        return quality;
    }

    @Override
    public void onRttReport(long rtt) {
        int level = computeQualityLevel(rtt);
        if (lastLevel != level) {
            AppLog.debug("RdpConnectionQualityMonitor", "quality level changed:" + level);
            lastLevel = level;

            if (listener != null) {
                listener.onQualityChange(level);
            }
        }
    }

    private long averageRtt() {
        int sum = 0;
        for (long rtt : rttSamples) {
            sum += rtt;
        }
        int num = rttSamples.size();
        return num == 0 ? sum : sum / num;
    }

    private void registerRttListener() {
        networkManager.addRttListener(this);
    }

    public void startMonitoring(OnConnectionQualityListener listener) {
        this.listener = listener;
        registerRttListener();
    }
}
