/*
 * Shows a Wi-Fi quality status on the desktop taskbar, based on RDP round-trip times.
 * startListening registers for rtt reports, connect state and locale changes, and stopListening
 * removes all three. A connect event (state 1) turns tracking on unless isLocalNetworkIp is true
 * for the PC address, and any other state removes the status and resets the history. Each rtt is
 * averaged over the last five reports into level 1, 2 or 3, and the taskbar is updated only when
 * the level changes and a display is present.
 */
package com.motorola.mobiledesktop.manager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MotoDesktopCoreFeature;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.ScreenManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.service.RdpServiceHelper;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.util.AppLog;

import java.util.LinkedList;

/**
 * Wifi quality manager.
 */
public class WifiQualityManager implements RdpNetworkManager.RdpRttListener,
        ConnectStateManager.ConnectStateListener {

    private static volatile WifiQualityManager instance;

    private final Context context;
    private final RdpNetworkManager rdpNetworkManager;
    private final ConnectStateManager connectStateManager;
    private final MotoDesktopCoreManager motoDesktopCoreManager;
    private final ScreenManager screenManager;

    /**
     * -1 means no level has been shown yet, so onLocaleChanged re-shows only once a level exists.
     */
    private int lastQualityLevel = -1;
    /**
     * Holds at most the five latest rtt samples, oldest first.
     */
    private final LinkedList<Long> rttHistory = new LinkedList<>();
    /**
     * Set only by the state 1 event; onRttReport ignores reports while it is false.
     */
    private boolean wifiConnected = false;

    private WifiQualityManager(Context context) {
        this.context = context.getApplicationContext();
        this.rdpNetworkManager = RdpNetworkManager.getInstance(context);
        this.connectStateManager = ConnectStateManager.getInstance(context);
        this.motoDesktopCoreManager = MotoDesktopCoreManager.getInstance(context);
        this.screenManager = ScreenManager.getInstance(context);
    }

    /**
     * get instance
     * @param context Context
     * @return WifiQualityManager
     */
    public static WifiQualityManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WifiQualityManager.class) {
                if (instance == null) {
                    instance = new WifiQualityManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Needs AIDL level 15, and removes the status from the current display.
     */
    private void removeQualityStatus() {
        if (!MotoDesktopCoreFeature.aidlLevel15Supported) {
            return;
        }
        motoDesktopCoreManager.removeTaskbarStatus("wifi_quality", screenManager.getCurrentDisplayId());
    }

    private void onLocaleChanged() {
        if (lastQualityLevel != -1) {
            showQualityNotification(lastQualityLevel);
        }
    }

    /**
     * Re-shows the last level so its text is reloaded in the current locale.
     */
    public void refreshNotification() {
        onLocaleChanged();
    }

    private final LocaleManager.LocaleListener localeListener = this::onLocaleChanged;

    /**
     * start listening
     */
    public void startListening() {
        // add rtt listener
        rdpNetworkManager.addRttListener(this);
        connectStateManager.addConnectStateListener(this);
        LocaleManager.getInstance().addListener(localeListener);
    }

    public void stopListening() {
        // remove rtt listener
        rdpNetworkManager.removeRttListener(this);
        connectStateManager.removeConnectStateListener(this);
        LocaleManager.getInstance().removeListener(localeListener);
    }

    @Override
    public void onConnectStateChanged(int state, String clientDeviceName, String pcIp) {
        if (state == 1) {
            AppLog.debug("WifiQualityManager", "onConnectStateChanged: " + state + " ip:" + pcIp);
            // When isLocalNetworkIp is true for the PC address, later rtt reports are ignored.
            wifiConnected = !DesktopUtils.isLocalNetworkIp(pcIp);
        } else {
            // Any state other than 1 clears the shown status, the level and the history, so the
            // next connection starts fresh.
            removeQualityStatus();
            lastQualityLevel = -1;
            rttHistory.clear();
            wifiConnected = false;
        }
    }

    @Override
    public void onRdpServerListening() {
        // no-op
    }

    @Override
    public void onRdpConnectTimeout() {
        // no-op
    }

    @Override
    public void onRdpExceptionDisconnected(String reason) {
        // no-op
    }

    @Override
    public void onRttReport(long rttMs) {
        if (!wifiConnected) return;
        updateQuality(rttMs);
    }

    private int computeQualityLevel(long rttMs) {
        recordRtt(rttMs);
        long avg = averageRtt();

        // Average up to 100 ms gives 3, up to 300 ms gives 2, anything above gives 1. For example,
        // samples 80, 120 and 400 average 200 and give 2.
        if (avg <= 100) {
            return 3;
        } else if (avg <= 300) {
            return 2;
        }
        return 1;
    }

    private void updateQuality(long rttMs) {
        // Poor -> 1; Moderate -> 2; Great -> 3;
        int level = computeQualityLevel(rttMs);
        // With no display the level is not stored, so the next report tries to show it again.
        if (lastQualityLevel != level && (screenManager.getCurrentDisplayId() != -1)) {
            AppLog.debug("WifiQualityManager", "quality level changed:" + level);
            lastQualityLevel = level;
            showQualityNotification(level);
        }
    }

    private int getQualityTextRes(int level) {
        RemoteClient client = RdpServiceHelper.getInstance(context).currentClient();
        if (client!=null && client.getRdpWebSocket()!=null) {
            String ip = client.getRdpWebSocket().getClientIp();
            if ("192.168.137.1".equals(ip)) {
                return R.string.wifi_quality_taskbar_content_poor_wifi_direct;
            }
        }
        switch (level) {
            case 1:
                return R.string.wifi_quality_taskbar_content_poor;
            case 2:
                return R.string.wifi_quality_taskbar_content_moderate;
            case 3:
            // Unknown levels fall back to the great text.
            default:
                return R.string.wifi_quality_taskbar_content_great;
        }
    }

    private void showQualityNotification(int level) {
        if (!MotoDesktopCoreFeature.aidlLevel15Supported) {
            return;
        }
        if (screenManager.getCurrentDisplayId() == -1) {
            return;
        }
        PendingIntent clickIntent = null;
        if (level == 1) {
            // only the poor level has a click action
            Intent intent = new Intent("com.motorola.mobiledesktop.WIFI_QUALITY_POOR");
            intent.setPackage(context.getPackageName());
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across posts.
            clickIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        // The taskbar gets the reversed level, while the text is chosen from the original one.
        int mappedLevel = mapToLevel(level);
        int resId = getQualityTextRes(level);
        motoDesktopCoreManager.updateTaskbarStatus("wifi_quality", screenManager.getCurrentDisplayId(), mappedLevel, 0,
                context.getString(resId), clickIntent);
    }

    /**
     * record rtt history
     * @param rttMs rtt ms
     */
    private void recordRtt(long rttMs) {
        rttHistory.add(rttMs);
        // Once a sixth sample arrives, the oldest one at the head is dropped.
        if (rttHistory.size() > 5) {
            rttHistory.remove();
        }
    }

    /**
     * calculate average rtt value
     * @return avg
     */
    private long averageRtt() {
        int sum = 0;
        for (long value : rttHistory) {
            sum += value;
        }
        // An empty history returns 0; otherwise the division is integer division, so 80 + 120 +
        // 400 over 3 gives 200.
        return rttHistory.size() == 0 ? sum : sum / rttHistory.size();
    }

    /**
     * Reverses the scale: 3 becomes 1, 2 stays 2, and 1 or any unknown value becomes 3.
     */
    private int mapToLevel(int qualityLevel) {
        int level;
        switch (qualityLevel) {
            case 2:
                level = 2;
                break;
            case 3:
                level = 1;
                break;
            case 1:
            default:
                level = 3;
                break;
        }
        return level;
    }
}
