/*
 * Process-wide singleton that follows two conditions, connect type 3 from ConnectStateManager and
 * the MotoDesktopCoreManager service connection, and acts when either changes. Both listeners
 * funnel into updateConnectState, which stores the new pair under lock and reports whether
 * anything changed. On a change, refreshDisplayInfo finds the display id and peer address,
 * updateDongle starts or stops DongleUpgradeService for the peer's IP, and updateSession creates
 * or destroys the SourceHce session. setSupportedDongle sets motoSink while the connection is
 * active and reruns updateSession. The three steps run in that order because the later two read
 * what refreshDisplayInfo stores.
 */
package wfd;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.UserHandle;
import android.text.TextUtils;
import android.view.Display;

import com.motorola.mobiledesktop.MotoDesktopCoreFeature;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.core.bean.MotoDisplay;
import com.motorola.mobiledesktop.dongle.DongleUpgradeService;
import com.motorola.mobiledesktop.manager.ConnectStateManager;

import app.util.AppLog;
import app.util.DisplayUtils;
import app.util.NetUtils;

import pointer.hce.SourceHce;

public class WfdSessionMonitor {
    /**
     * Read outside the lock in getInstance; volatile makes any non-null value seen there refer to
     * a fully constructed monitor.
     */
    private static volatile WfdSessionMonitor instance;

    private final Context context;
    private final ConnectStateManager connectStateManager;
    private final MotoDesktopCoreManager coreManager;
    private final DisplayManager displayManager;

    private SourceHce session;
    private boolean wfdActive = false;
    private boolean coreServiceConnected = false;
    /**
     * -1 means no display is known; refreshDisplayInfo resets it whenever the connection or core
     * service is down.
     */
    private int displayId = -1;
    private String peerAddress;
    /**
     * Cleared by updateConnectState whenever wfdActive is false, so each new connection needs
     * setSupportedDongle again before a session is created.
     */
    private boolean motoSink = false;

    private Object lock = new Object();
    private boolean hasMotoHce = false;

    private ConnectStateManager.ConnectStateListener connectStateListener = new ConnectStateManager.ConnectStateListener() {

        @Override
        public void onRdpServerListening() {
            // Do nothing
        }

        @Override
        public void onRdpExceptionDisconnected(String reason) {
            // Do nothing
        }

        @Override
        public void onConnectStateChanged(int connectType, String connectDeviceName, String connectDeviceMAC) {
            // Only types 3 and 0 are acted on; any other type leaves wfdActive unchanged.
            if (connectType == 3) {
                onWfdConnectStateChanged(true);
            } else if (connectType == 0) {
                onWfdConnectStateChanged(false);
            }
        }

        @Override
        public void onRdpConnectTimeout() {
            // Do nothing
        }
    };

    private MotoDesktopCoreManager.OnCoreServiceConnectionListener coreConnectionListener = new MotoDesktopCoreManager.OnCoreServiceConnectionListener() {

        @Override
        public void onCoreServiceDisconnected() {
            onCoreServiceConnectStateChanged(false);
        }

        @Override
        public void onCoreServiceConnected() {
            onCoreServiceConnectStateChanged(true);
        }

        @Override
        public void onCoreBindingDied() {
            // Do nothing
        }
    };

    private WfdSessionMonitor(Context context) {
        // The application context is kept, since the static instance is never cleared.
        this.context = context.getApplicationContext();

        this.connectStateManager = ConnectStateManager.getInstance(context);
        // The initial state read below runs before coreManager and displayManager are set. That is
        // fine only while coreServiceConnected is still false, because then no branch touches them.
        this.connectStateManager.addConnectStateListener(connectStateListener);
        // init wfd connect state when create
        onWfdConnectStateChanged(connectStateManager.getConnectType() == 3);

        this.coreManager = MotoDesktopCoreManager.getInstance(context);
        // Until this listener reports a connection, coreServiceConnected stays false and no
        // display lookup or session happens.
        this.coreManager.addCoreServiceConnectionListener(coreConnectionListener);

        this.displayManager = (DisplayManager) this.context.getSystemService(Context.DISPLAY_SERVICE);
        AppLog.debug("WfdSessionMonitor", "mHasMotoMsHce: " + hasMotoHce);
    }

    public static WfdSessionMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (WfdSessionMonitor.class) {
                // The second check under the class lock stops two threads that both saw null from
                // each building an instance; context arguments of later calls are ignored.
                if (instance == null) {
                    instance = new WfdSessionMonitor(context);
                }
            }
        }
        return instance;
    }

    public void setSupportedDongle(boolean isMotoSink) {
        synchronized (lock) {
            // With no active connection the call only logs an error, and motoSink is already false
            // then because updateConnectState clears it.
            if (wfdActive) {
                motoSink = isMotoSink;
                AppLog.debug("WfdSessionMonitor", "moto sink: " + motoSink);
                updateSession();
            } else {
                AppLog.error("WfdSessionMonitor", "there isn't active wfd session");
            }
        }
    }

    public boolean isDisplayReady() {
        // Becomes true once refreshDisplayInfo has found a type 3 display while the session was
        // active.
        return displayId != -1;
    }

    /**
     * The current coreServiceConnected is passed back unchanged, so only wfdActive can change here.
     */
    private void onWfdConnectStateChanged(boolean isConnected) {
        AppLog.debug("WfdSessionMonitor", "onWfdConnectStateChanged: " + isConnected);
        if (updateConnectState(coreServiceConnected, isConnected)) {
            refreshDisplayInfo();
            updateDongle();
            updateSession();
        }
    }

    /**
     * Sets coreServiceConnected and keeps wfdActive as it is.
     */
    private void onCoreServiceConnectStateChanged(boolean isConnected) {
        AppLog.debug("WfdSessionMonitor", "onCoreServiceConnectStateChanged: " + isConnected);
        if (updateConnectState(isConnected, wfdActive)) {
            refreshDisplayInfo();
            updateDongle();
            updateSession();
        }
    }

    /**
     * The first argument goes to coreServiceConnected and the second to wfdActive. Returns true if either
     * one changed.
     */
    private boolean updateConnectState(boolean isCoreServiceConnected, boolean isWfdConnected) {
        synchronized (lock) {
            boolean changed = false;
            if (isCoreServiceConnected != this.coreServiceConnected) {
                this.coreServiceConnected = isCoreServiceConnected;
                changed = true;
            }

            if (isWfdConnected != this.wfdActive) {
                this.wfdActive = isWfdConnected;
                changed = true;
            }

            // E.g. connect type going from 3 to 0 sets wfdActive false and clears motoSink, even
            // if the core service state is unchanged.
            if (!this.wfdActive) {
                motoSink = false;
            }
            return changed;
        }
    }

    private void refreshDisplayInfo() {
        synchronized (lock) {
            if (isSessionActive()) {
                // If aidlLevel8Supported is false nothing here assigns displayId, so it keeps its
                // last value, which is -1 after any reset.
                if (MotoDesktopCoreFeature.aidlLevel8Supported) {
                    Display[] displays = displayManager.getDisplays();
                    // displayId is not reset before the scan: with no type 3 display it keeps its
                    // old value, and with several the last one wins.
                    for (Display display : displays) {
                        int type = DisplayUtils.getDisplayType(display);
                        if (type == 3) {
                            displayId = display.getDisplayId();
                        }
                    }
                    if (MotoDesktopCoreFeature.aidlLevel9Supported) {
                        // Looks up the record for the chosen displayId; a null result leaves
                        // peerAddress at its previous value.
                        MotoDisplay motoDisplay = coreManager.getMotoDisplay(displayId);
                        if (motoDisplay != null) {
                            peerAddress = motoDisplay.address;
                        }
                        AppLog.debug("WfdSessionMonitor", "getMotoDisplay address: " + peerAddress);
                    }
                }
                AppLog.info("WfdSessionMonitor", "updateWfdSessionInfo displayId: " + displayId + " address: " + peerAddress);
            } else {
                displayId = -1;
                peerAddress = null;
            }
        }
    }

    private void updateDongle() {
        // Only wfdActive is checked. If the core service alone drops, refreshDisplayInfo has
        // already cleared displayId and peerAddress, so the upgrade is neither started nor
        // stopped.
        if (wfdActive) {
            if (!TextUtils.isEmpty(peerAddress) && displayId != -1) {
                // The stored peerAddress is turned into an IP; an empty result skips the upgrade.
                String ip = NetUtils.getPeerIpByMac(peerAddress);
                if (!TextUtils.isEmpty(ip)) {
                    DongleUpgradeService.startDongleUpgrade(context, ip);
                } else {
                    AppLog.error("WfdSessionMonitor", "failed to get peer ip from: " + peerAddress);
                }
            }
        } else {
            DongleUpgradeService.stopDongleUpgrade(context);
        }
    }

    private void updateSession() {
        // When hasMotoHce is set, sessions are neither created nor destroyed here.
        if (hasMotoHce) {
            AppLog.debug("WfdSessionMonitor", "exist com.motorola.hce,return");
            return;
        }
        synchronized (lock) {
            // Needs an active session and motoSink. When both hold but the create step is skipped
            // (no level 8 support, no address, no display, non-system user or no IP), an existing
            // session is left as it is.
            if (isSessionActive() && motoSink) {
                if (MotoDesktopCoreFeature.aidlLevel8Supported && !TextUtils.isEmpty(peerAddress) && displayId != -1) {
                    UserHandle userHandle = UserHandle.getUserHandleForUid(android.os.Process.myUid());
                    if (userHandle.isSystem()) {
                        String ip = NetUtils.getPeerIpByMac(peerAddress);
                        if (!TextUtils.isEmpty(ip)) {
                            // The session is stored so that a later inactive state can destroy it.
                            session = SourceHce.getOrCreate(context, displayId, ip);
                        } else {
                            AppLog.error("WfdSessionMonitor", "failed to get peer ip from: " + peerAddress);
                        }
                    } else {
                        AppLog.debug("WfdSessionMonitor", "HCE isn't needed on non-owner context");
                    }
                }
            } else {
                if (session != null) {
                    session.destroy();
                    // Nulling the field makes a repeated inactive update do nothing.
                    session = null;
                }
            }
        }
    }

    private boolean isSessionActive() {
        return wfdActive && coreServiceConnected;
    }
}
