/*
 * Tracks whether the device is connected over RDP, HDMI or Miracast and reports each change to
 * registered listeners. One shared instance owns an inner display listener. That listener
 * registers with DisplayManager, scans the displays already present, and turns the addition or
 * removal of type 2 and type 3 displays into notifyHdmiConnected and notifyMiracastConnected
 * calls. RDP changes arrive from outside callers through the notifyRdp and rdpClient methods. All
 * paths write the shared connectType, client name, server address and mode, and they do so under
 * the listeners lock. switchDisplayMode writes the display mode setting and raises a flag, so that
 * a removal, and the next addition, of the tracked display while the flag is set are not reported
 * to listeners.
 */
package com.motorola.mobiledesktop.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import app.device.compat.MotorolaSettingsHelper;
import app.util.AppLog;
import app.util.DisplayUtils;

import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.ReadyForCapabilityManager;

import java.util.ArrayList;
import java.util.List;

public class ConnectStateManager {
    private static final String TAG = "ConnectStateManager";
    /**
     * Obtained in the constructor from the application context; used only by the inner listener's
     * switchDisplayMode to write the extra_display_mode setting.
     */
    private MotoDesktopCoreManager coreManager;
    /**
     * Last mode passed to notifyRdpConnected, notifyHdmiConnected or notifyMiracastConnected.
     */
    private int currentMode;
    /**
     * Defaults to false, so getRdpScreenUnlock reports unlocked until setScreenLocked(true) is
     * called.
     */
    private boolean screenLocked;

    public interface ConnectStateListener {
        void onConnectStateChanged(int connectType, String clientName, String serverAddress);

        void onRdpConnectTimeout();

        void onRdpExceptionDisconnected(String serverAddress);

        void onRdpServerListening();
    }

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile ConnectStateManager sInstance;
    /**
     * Its own monitor guards writes to the connection fields as well as the list. Callbacks run
     * while that lock is held and while the live list is iterated, so a callback must not add or
     * remove listeners.
     */
    private final List<ConnectStateListener> listeners = new ArrayList<>();
    // connect type: 0 none, 1 RDP, 2 HDMI, 3 Miracast
    private int connectType = 0;
    private String mClientName;
    private String mServerAddress;
    /**
     * Built in the constructor, and it registers itself with DisplayManager at once, so display
     * events can arrive as soon as the singleton exists.
     */
    private final DesktopDisplayListener displayListener;

    /**
     * Follows a single external display by id and type, and reads the mode setting each time such
     * a display appears.
     */
    private class DesktopDisplayListener implements DisplayManager.DisplayListener {
        private final String tag = "DesktopDisplayManager";
        /**
         * -1 means no display is tracked; getDisplayId exposes this value.
         */
        private int displayId = -1;
        // display type: 2 HDMI, 3 Miracast, -1 none
        private int displayType = -1;
        /**
         * While true, onDisplayRemoved returns early, and the next type 2 or 3 addition is
         * recorded without notifying; that addition then clears the flag.
         */
        private boolean switchingDisplayMode = false;
        /**
         * Cached extra_display_mode, refreshed on each tracked addition; the value 1 is what
         * isHdmiOrMiracastDesktopMode treats as desktop mode.
         */
        private int displayMode = 1;

        private DisplayManager displayManager;
        private Context context;

        public DesktopDisplayListener(Context context) {
            this.context = context;
            displayManager = context.getSystemService(DisplayManager.class);
            // A null handler delivers callbacks on the looper of the thread that builds the
            // singleton.
            displayManager.registerDisplayListener(this, null);
            // Runs after registration so that displays attached before construction are still
            // reported once.
            checkIfDisplayAdded();
        }

        @Override
        public void onDisplayAdded(int displayId) {
            AppLog.debug(tag, "onDisplayAdded displayId = "+displayId);
            Display display = displayManager.getDisplay(displayId);
            if (display != null) {
                // Displays whose type is neither 2 nor 3 leave all tracked state untouched.
                int displayType = DisplayUtils.getDisplayType(display);
                AppLog.info(tag, "getDisplayType displayType :" + displayType + ", mDisplayType" + this.displayType + ", mIsSwitchingDisplayMode" + switchingDisplayMode);
                if (displayType == 2) {
                    this.displayType = displayType;
                    this.displayId = displayId;
                    displayMode = getDisplayMode();
                    if (!switchingDisplayMode) {
                        ConnectStateManager.this.notifyHdmiConnected(true, displayMode);
                    }
                    // Cleared whether or not a notification was skipped, so at most one addition
                    // is suppressed per switch.
                    switchingDisplayMode = false;
                } else if (displayType == 3) {
                    this.displayType = displayType;
                    this.displayId = displayId;
                    displayMode = getDisplayMode();
                    if (!switchingDisplayMode) {
                        ConnectStateManager.this.notifyMiracastConnected(true, displayMode, display.getName());
                    }
                    switchingDisplayMode = false;
                }

                // The capability is turned off while an HDMI or Miracast display is present;
                // onDisplayRemoved turns it back on.
                if (displayType == 2 ||
                        displayType == 3
                )
                    ReadyForCapabilityManager.getInstance(context)
                        .setCapability(1, false);
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            AppLog.info(tag, "onDisplayRemoved displayId = " + displayId + ", mIsSwitchingDisplayMode:" + switchingDisplayMode + ", mDisplayType:" + displayType);
            // During a switch displayId is kept as well, and the re-added display then overwrites
            // it in onDisplayAdded.
            if (switchingDisplayMode) {
                return;
            }
            // Removals of displays other than the tracked one are ignored.
            if (displayId == this.displayId) {
                this.displayId = -1;
                if (displayType == 2) {
                    ConnectStateManager.this.notifyHdmiConnected(false, displayMode);
                    ReadyForCapabilityManager.getInstance(context)
                        .setCapability(1, true);
                } else if (displayType == 3) {
                    ConnectStateManager.this.notifyMiracastConnected(false, displayMode, null);
                    ReadyForCapabilityManager.getInstance(context)
                        .setCapability(1, true);
                }
                displayType = -1;
            }
        }

        @Override
        public void onDisplayChanged(int displayId) {
        }

        /**
         * If several type 2 or 3 displays exist, each one notifies in turn and the last one wins.
         * For example, HDMI followed by Miracast leaves connectType at 3 and displayId at the
         * Miracast display. Unlike onDisplayAdded, this scan does not change the capability.
         */
        private void checkIfDisplayAdded() {
            AppLog.debug(tag, "checkIfDisplayAdded" );
            Display[] displays = displayManager.getDisplays();
            for (Display display : displays) {
                int displayType = DisplayUtils.getDisplayType(display);
                AppLog.debug(tag, "checkIfDisplayAdded" + ", displayType=" + displayType + ", display=" + display);
                if (displayType == 2) {
                    this.displayType = displayType;
                    this.displayId = display.getDisplayId();
                    this.switchingDisplayMode = false;
                    displayMode = getDisplayMode();
                    ConnectStateManager.this.notifyHdmiConnected(true, displayMode);
                } else if (displayType == 3) {
                    this.displayType = displayType;
                    this.displayId = display.getDisplayId();
                    this.switchingDisplayMode = false;
                    displayMode = getDisplayMode();
                    ConnectStateManager.this.notifyMiracastConnected(true, displayMode, display.getName());
                }
            }
        }

        /**
         * Returns 1 when the setting is absent or the read throws, so callers always get a mode.
         */
        private int getDisplayMode() {
            int displayMode = 1;
            try {
                ContentResolver resolver = context.getContentResolver();
                displayMode = MotorolaSettingsHelper.getGlobalInt(resolver,
                        "extra_display_mode", 1);
                AppLog.debug(tag, "getDisplayMode mDisplayMode:" + this.displayMode);
            } catch (Exception e) {
                AppLog.error(tag, "getDisplayMode error:" + e.toString());
            }
            return displayMode;
        }

        /**
         * change display mode.
         * @param mode new value for the extra_display_mode setting
         */
        public void switchDisplayMode(int mode) {
            AppLog.debug(tag, "switchDisplayMode type=" + mode
                    + ", mConnectType=" + connectType + ", mCurrentDisplayMode=" + this.displayMode);
            if ((connectType == 3
                    || connectType == 2) && mode == this.displayMode) {
                return;
            }
            switchingDisplayMode = displayType != -1;
            coreManager.setInt("extra_display_mode", mode);
        }
    }

    /**
     * Reads the listener's cached setting, not currentMode.
     */
    public int getHdmiOrMiracastUiDisplayMode() {
        AppLog.debug(TAG, "getHdmiOrMiracastUiDisplayMode() mCurrentMode:" + currentMode);
        return displayListener.displayMode;
    }

    public String getClientName() {
        return mClientName;
    }

    public boolean isRdpConnected() {
        return connectType == 1;
    }

    public boolean getRdpScreenUnlock() {
        AppLog.debug(TAG, "getRdpScreenUnlock:" + !screenLocked);
        return !screenLocked;
    }

    public boolean isHdmiOrMiracastDesktopMode() {
        AppLog.debug(TAG, "isHdmiOrMiracastDesktopMode() mCurrentMode:" + currentMode);
        return displayListener.displayMode == 1;
    }

    /**
     * Only acts while RDP is current. It resets connectType to 0 but keeps the last client name
     * and address, and passes them to listeners.
     */
    public void rdpClientDisconnected() {
        AppLog.debug(TAG,"rdpClientDisconnected mConnectType:" + connectType);
        if (connectType != 1) {
            return;
        }
        synchronized (listeners) {
            connectType = 0;
            for (ConnectStateListener listener : listeners) {
                listener.onConnectStateChanged(connectType, mClientName, mServerAddress);
            }
        }
    }

    /**
     * Same guard as rdpClientDisconnected, but listeners receive only the server address through a
     * separate callback.
     */
    public void rdpClientExceptionDisconnected() {
        AppLog.debug(TAG,"rdpClientExceptionDisconnected mConnectType:" + connectType);
        if (connectType != 1) {
            return;
        }
        synchronized (listeners) {
            connectType = 0;
            for (ConnectStateListener listener : listeners) {
                listener.onRdpExceptionDisconnected(mServerAddress);
            }
        }
    }

    /**
     * Acts only while RDP is current; listeners get a timeout callback instead of a state change.
     */
    public void rdpConnectTimeout() {
        AppLog.debug(TAG,"rdpConnectTimeout mConnectType:" + connectType);
        if (connectType != 1) {
            return;
        }
        synchronized (listeners) {
            connectType = 0;
            for (ConnectStateListener listener : listeners) {
                listener.onRdpConnectTimeout();
            }
        }
    }

    /**
     * Resets connectType to 0 with no guard, so it also clears an HDMI or Miracast state.
     */
    public void notifyRdpServerListening() {
        synchronized (listeners) {
            connectType = 0;
            for (ConnectStateListener listener : listeners) {
                listener.onRdpServerListening();
            }
        }
    }

    private ConnectStateManager(Context context) {
        displayListener = new DesktopDisplayListener(context);
        coreManager = MotoDesktopCoreManager.getInstance(context.getApplicationContext());
    }

    /**
     * Only the first caller's context is used, converted to its application context; later context
     * arguments are ignored.
     */
    public static ConnectStateManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ConnectStateManager.class) {
                if (sInstance == null) {
                    sInstance = new ConnectStateManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public void removeConnectStateListener(ConnectStateListener listener) {
        AppLog.debug(TAG, "removeConnectStateListener:" + listener);
        if (listener == null) return;
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public int getDisplayId() {
        return displayListener.displayId;
    }

    public void addConnectStateListener(ConnectStateListener listener) {
        AppLog.debug(TAG, "addConnectStateListener:" + listener);
        // The duplicate check uses equals and runs outside the lock.
        if (listener == null || listeners.contains(listener)) {
            AppLog.debug(TAG, "addConnectStateListener - null or already added");
            return;
        }
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Overwrites any current HDMI or Miracast type with 1 and stores the name and address returned
     * by getClientName and the disconnect callbacks.
     */
    public void notifyRdpConnected(String userName, String address, int mode) {
        synchronized (listeners) {
            connectType = 1;
            mClientName = userName;
            mServerAddress = address;
            currentMode = mode;
            for (ConnectStateListener listener : listeners) {
                listener.onConnectStateChanged(connectType, mClientName, mServerAddress);
            }
        }
    }

    public void setScreenLocked(boolean isLocked) {
        this.screenLocked = isLocked;
    }

    public void notifyHdmiConnected(boolean isConnected, int mode) {
        AppLog.debug(TAG, "notifyHdmiConnected connected:" + isConnected + ", mConnectType:" + connectType);
        // A disconnect is dropped unless HDMI is the current type, while a connect always applies.
        // Listeners receive null for the name and address.
        if (!isConnected && connectType != 2) {
            return;
        }
        synchronized (listeners) {
            connectType = isConnected ? 2 : 0;
            currentMode = mode;
            for (ConnectStateListener listener : listeners) {
                listener.onConnectStateChanged(connectType, null, null);
            }
        }
    }

    public void notifyMiracastConnected(boolean isConnected,int mode, String mirascastClient) {
        AppLog.debug(TAG, "notifyMiracastConnected connected:" + isConnected + ", client:" + mirascastClient + ", mConnectType:" + connectType);
        // The Miracast display name becomes mClientName; on disconnect, null is stored, so
        // getClientName returns null afterwards.
        if (!isConnected && connectType != 3) {
            return;
        }
        synchronized (listeners) {
            connectType = isConnected ? 3 : 0;
            mClientName = mirascastClient;
            currentMode = mode;
            AppLog.debug(TAG, "onMiracastConnected mConnectType:" + connectType + ", mClientName:" + mClientName + ", mCurrentMode:" + currentMode);
            for (ConnectStateListener listener : listeners) {
                listener.onConnectStateChanged(connectType, mClientName, null);
            }
        }
    }

    public int getConnectType() {
        return connectType;
    }

    /**
     * Delegates to the inner listener, which compares against the cached mode and sets the
     * switching flag.
     */
    public void switchDisplayMode(int type) {
        displayListener.switchDisplayMode(type);
    }
}
