/*
 * Runs a two-minute device scan through the shared discovery manager when no remote client is
 * known and the app is not in view. The single instance owns a background HandlerThread. On
 * creation it queues loading of connected and trusted devices onto that thread, then decides
 * whether to scan. setAppVisible records visibility: becoming visible drops pending handler tasks,
 * and becoming hidden stops the scan at once.
 */
package app.rdp;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.motorola.mobiledesktop.manager.MotoDiscoveryManager;
import com.motorola.mobiledesktop.service.QuickConnectServiceHelper;

import app.util.AppLog;

public class QuickDeviceScanner {
    private Context context;
    private MotoDiscoveryManager discoveryManager;
    private QuickConnectServiceHelper sessionService;
    /**
     * Starts false, so the first scheduleScan from the constructor can start a scan.
     */
    private boolean appVisible = false;
    private static volatile QuickDeviceScanner instance;
    private Handler handler;
    /**
     * Only the first caller's context is used, stored as its application context.
     */
    public static QuickDeviceScanner getInstance(final Context context) {
        if (instance == null) {
            synchronized (QuickDeviceScanner.class) {
                if (instance == null) {
                    instance = new QuickDeviceScanner(context);
                }
            }
        }
        return instance;
    }

    private QuickDeviceScanner(Context context) {
        this.context = context.getApplicationContext();
        discoveryManager = MotoDiscoveryManager.getInstance(this.context);
        sessionService = QuickConnectServiceHelper.getInstance(this.context);
        HandlerThread thread = new HandlerThread("QuickDeviceScanner");
        thread.start();
        handler = new Handler(thread.getLooper());
        // Runs later on the handler thread, while scheduleScan below runs at once on the caller's
        // thread.
        handler.post(() -> discoveryManager.loadConnectedAndTrustedDevicesToCache());
        scheduleScan();
    }

    private void scheduleScan() {
        AppLog.debug("QuickDeviceScanner", "scheduleScanner mAppVisible:" + appVisible);
        if (appVisible) {
            // Removes every queued task on this handler, including a pending timed stopScan and,
            // if it has not run yet, the cache load.
            handler.removeCallbacksAndMessages(null);
        } else if (discoveryManager.getRemoteClient() == null) {
            AppLog.debug("QuickDeviceScanner", "No quick device, start scan for quick device");
            startScan();
            // Stops the scan after 120000 ms (two minutes) on the handler thread, unless it is
            // removed first.
            handler.postDelayed(() -> stopScan(), 120000L);
        }
    }

    private void startScan() {
        AppLog.debug("QuickDeviceScanner", "startScan");
        discoveryManager.startScanDevice(false);
    }

    private void stopScan() {
        AppLog.debug("QuickDeviceScanner", "stopScan");
        discoveryManager.stopScanDevice();
    }

    public void setAppVisible(boolean visible) {
        appVisible = visible;
        // Becoming visible only clears pending tasks; it does not start a scan.
        if (appVisible) {
            scheduleScan();
        } else {
            stopScan();
        }
    }
}
