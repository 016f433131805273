/*
 * Keeps the requested RDP CD-ROM on/off state and forwards it to the desktop core service. When
 * the service is not connected yet, the write is deferred. setEnabled either sends the value at
 * once or raises a pending flag. The connection listener registered in the constructor then sends
 * the latest stored value once the service connects and clears the flag.
 */
package app.rdp;

import android.content.Context;

import com.motorola.mobiledesktop.MotoDesktopCoreManager;

import app.util.AppLog;

public class RdpCdromManager {

    private Context context;
    private boolean pendingSet = false;
    /**
     * Last requested state; isEnabled reports this value, not one read back from the core service.
     */
    private boolean enabled = false;
    private static volatile RdpCdromManager instance;

    private RdpCdromManager(Context context) {
        // Only the application context is kept, so the process-wide instance does not hold on to
        // the caller's context.
        this.context = context.getApplicationContext();
        bindCoreService();
    }

    private void bindCoreService() {
        MotoDesktopCoreManager.getInstance(context).addCoreServiceConnectionListener(new MotoDesktopCoreManager.OnCoreServiceConnectionListener() {

            @Override
            public void onCoreServiceConnected() {
                AppLog.debug("RdpcdromManager", "onCoreServiceConnected, enable = " + enabled);
                AppLog.debug("RdpcdromManager", "onCoreServiceConnected, bPendingSet = " + pendingSet);
                // Several setEnabled calls before the connection collapse into one write of the
                // last value: true then false sends only false.
                if (pendingSet) {
                    MotoDesktopCoreManager.getInstance(context).setRdpCdromEnabled(enabled);
                    pendingSet = false;
                }
            }

            @Override
            public void onCoreServiceDisconnected() {

            }

            @Override
            public void onCoreBindingDied() {

            }
        });
    }

    /**
     * The first caller's context creates the instance, and contexts passed in later calls are
     * ignored.
     */
    public static RdpCdromManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RdpCdromManager.class) {
                if (instance == null) {
                    instance = new RdpCdromManager(context);
                }
            }
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        AppLog.debug("RdpcdromManager", "enableRdpcdrom, enable = " + enabled);

        this.enabled = enabled;
        if (MotoDesktopCoreManager.getInstance(context).isCoreServiceConnected()) {
            MotoDesktopCoreManager.getInstance(context).setRdpCdromEnabled(enabled);
        } else {
            pendingSet = true;
            AppLog.debug("RdpcdromManager", "MotoDesktopCoreManager is not ready");
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void resetCdromToNone() {
        // Already disabled means nothing is sent and no pending flag is raised.
        if (enabled) {
            AppLog.debug("RdpcdromManager", "reset cdrom to none");
            setEnabled(false);
        }
    }
}
