/*
 * Tracks at most one external display at a time and tells HardwareDisplayListeners when it
 * appears, is replaced by another id, or is gone. register() must be called once to start
 * listening for display events and core-service connection changes. A new external display is
 * reported as an addition when none is tracked and as an id change otherwise. A removal is
 * confirmed only by a re-check two seconds later that finds no external displays left. When the
 * core service connects, the manager scans for displays that already exist and can run a deferred
 * showDisplay. showDisplay chooses between the trackpad, the mode chooser and a bubble
 * notification, based on settings and core ownership of the display.
 */
package com.motorola.mobiledesktop.chooser;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.view.Display;

import app.device.compat.MotorolaSettingsHelper;
import app.input.ExternalDisplayHelper;
import app.taskbar.NotificationChannels;
import app.util.AppLog;

import com.motorola.controller.trackpad.TrackpadActivity;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.MotoTaskbarFeature;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HardwareDisplayManager {
    public interface HardwareDisplayListener {
        default void onHardwareDisplayAdded(int displayId, boolean isDesktopMode) {
        }

        default void onHardwareDisplayRemoved(int displayId) {
        }

        default void onHardwareDisplayIdChanged(int oldId, int newId, boolean isDesktopMode) {
        }

    }

    /**
     * -1 means no external display is tracked. The removal check resets the id to -1, and
     * showDisplay is skipped while it is -1.
     */
    private int currentDisplayId = -1;
    private final ExternalDisplayHelper externalDisplayHelper;
    private boolean desktopMode;
    /**
     * True until the first external display is seen, and set back to true only when the removal
     * check finds no external displays. This flag decides whether onDisplayAdded reports an
     * addition or an id change.
     */
    private boolean waitingForFirstDisplay = true;
    private boolean registered;
    private  final CopyOnWriteArrayList<HardwareDisplayListener> listeners = new CopyOnWriteArrayList<>();
    private boolean desktopSessionActive = false;
    private static volatile HardwareDisplayManager instance;
    private DisplayManager displayManager;
    private final Context context;
    private Handler handler;
    private boolean coreConnected = false;
    private boolean pendingStartTutorial = false;
    private MotoDesktopCoreManager coreManager;
    /**
     * Keeps coreConnected in step with the service binding. On connection it also creates the
     * notification channels, syncs with displays that were attached before registration, and then
     * consumes any tutorial request that was deferred.
     */
    private MotoDesktopCoreManager.OnCoreServiceConnectionListener coreServiceListener = new MotoDesktopCoreManager.OnCoreServiceConnectionListener() {
        @Override
        public void onCoreServiceConnected() {
            AppLog.info(LOG_TAG, "onCoreServiceConnected, mPendingStartExternalTutorial: "+pendingStartTutorial);
            coreConnected = true;
            NotificationChannels.createChannels(context);

            // Must run before the pending check so that currentDisplayId holds the detected
            // display when showDisplay is chosen.
            checkIfDisplayAdded();

            if (pendingStartTutorial) {
                pendingStartTutorial = false;

                // Shows the tracked display, but only if an external display was found above.
                if (currentDisplayId != -1) {
                    showDisplay(currentDisplayId);
                }
            }
        }

        @Override
        public void onCoreServiceDisconnected() {
            coreConnected = false;
        }

        @Override
        public void onCoreBindingDied() {
            coreConnected = false;
        }
    };

    public static HardwareDisplayManager getInstance(Context context){
        if (instance == null) {
            synchronized (HardwareDisplayManager.class) {
                if (instance == null) {
                    // Only the application context is stored, so the singleton does not keep the
                    // calling activity alive.
                    instance = new HardwareDisplayManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private HardwareDisplayManager(Context context) {
        this.context = context;
        this.displayManager = context.getSystemService(DisplayManager.class);
        this.externalDisplayHelper = ExternalDisplayHelper.getInstance(context);
        this.coreManager = MotoDesktopCoreManager.getInstance(context);
        // Both the display listener and the delayed removal check are posted on this Handler, so
        // they run on the looper of the constructing thread.
        handler = new Handler();
    }

    private DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
            // Non-external displays are ignored. For example, display 5 is added while 2 is
            // tracked: desktopMode is read for 5, currentDisplayId becomes 5, and listeners
            // receive onHardwareDisplayIdChanged(2, 5, mode).
            Display display = displayManager.getDisplay(displayId);
            if (display == null) {
                return;
            }

            if (!externalDisplayHelper.isExternalDisplay(display)) {
                return;
            }

            // Cancels a pending removal check, so when a display is removed and another is added
            // within two seconds, listeners see an id change instead of a removal followed by an
            // addition.
            handler.removeCallbacks(displayRemovalCheck);

            if (waitingForFirstDisplay) {
                waitingForFirstDisplay = false;

                currentDisplayId = displayId;
                desktopMode = externalDisplayHelper.isModeOne(displayId);
                notifyHardwareDisplayAdded(currentDisplayId, desktopMode);
            } else {
                desktopMode = externalDisplayHelper.isModeOne(displayId);
                int old = currentDisplayId;
                currentDisplayId = displayId;
                notifyHardwareDisplayIdChanged(old, currentDisplayId, desktopMode);
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            // Schedules the check unless the removed id equals the tracked id while still waiting
            // for a first display. Scheduling again resets the two-second window, so a burst of
            // removals leads to a single check.
            if (displayId != currentDisplayId || !waitingForFirstDisplay) {
                handler.removeCallbacks(displayRemovalCheck);
                handler.postDelayed(displayRemovalCheck, 2000);
            }
        }

        @Override
        public void onDisplayChanged(int displayId) {

        }
    };

    /**
     * Only acts when no external display remains. It then goes back to waiting, clears the tracked
     * id and the session flag, and reports the id that was tracked before the reset.
     */
    private final Runnable displayRemovalCheck = () -> {
        List<Integer> ids =getExternalDisplayIds();
        if (ids == null || ids.size() == 0) {
            waitingForFirstDisplay = true;
            int old = currentDisplayId;
            currentDisplayId = -1;
            desktopSessionActive = false;

            notifyHardwareDisplayRemoved(old);
        }
    };

    private boolean isTrackpadReady() {
        // A missing setting counts as 1, so the trackpad is treated as ready by default.
        return MotorolaSettingsHelper.getSystemInt(context.getContentResolver(),"ready_for_trackpad", 1) == 1;
    }

    public boolean isCoreServiceConnected(){
        return coreConnected;
    }

    public boolean isDesktopMode(){
        return desktopMode;
    }

    public boolean isDesktopSessionActive(){
        return desktopSessionActive;
    }

    /**
     * The mode setting counts as 1 when absent. Values 1 and 2 mean enabled.
     * setDesktopEnabled(false) writes 0, which reads back as disabled.
     */
    public boolean isDesktopEnabled(){
        int mode = MotorolaSettingsHelper.getGlobalInt(context.getContentResolver(),
                "extra_display_mode", 1);
        AppLog.debug(LOG_TAG, "readIsDesktopEnabled: "+mode);

        return mode == 1
                || mode == 2;
    }

    private List<Integer>  getExternalDisplayIds(){
        List<Integer> hdmiIds = new ArrayList<>();
        // Returns an empty list, never null, and keeps the order in which DisplayManager lists the
        // displays.
        Display[] displays =  displayManager.getDisplays();
        if (displays == null) {
            AppLog.debug(LOG_TAG, "getHDMIIdList not Display");
            return hdmiIds;
        }

        for (Display display : displays) {
            if (externalDisplayHelper.isExternalDisplay(display)) {
                hdmiIds.add(display.getDisplayId());
            }
        }

        AppLog.debug(LOG_TAG, "getHDMIIdList size = " + hdmiIds.size());
        return hdmiIds;
    }

    private static final String LOG_TAG = "HardwareDisplayManager";

    public void setPendingStartTutorial(boolean pending) {
        this.pendingStartTutorial = pending;
    }


    public void register() {
        if (registered) {
           return;
        }

        registered = true;
        displayManager.registerDisplayListener(displayListener, handler);
        DesktopSplashScreenManager.getInstance(context).initialize();
        DesktopChooserBubbleManager.getInstance(context).register();
        coreManager.registerConnectionListener(coreServiceListener);
    }


    private  int indexOfListener(HardwareDisplayListener listener) {
        int index = -1;
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            // Matches by reference, so addListener ignores only the very same object and never an
            // equal but separate one.
            if (listeners.get(i) == listener) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Passes the first external display found through onDisplayAdded, so the same addition or
     * id-change rules apply. If a display is already tracked, the result is an id-change
     * notification, not an addition.
     */
    private void checkIfDisplayAdded(){
        AppLog.debug(LOG_TAG, "checkIfDisplayAdded");
        List<Integer> hdmiIds =  getExternalDisplayIds();
        if (hdmiIds != null && hdmiIds.size() > 0) {
            int displayId = hdmiIds.get(0);

            displayListener.onDisplayAdded(displayId);
        }
    }

    private void notifyHardwareDisplayRemoved( int displayId){
        AppLog.debug(LOG_TAG, " notifyHardwareDisplayRemoved: "+displayId);
        for (HardwareDisplayListener listener : listeners) {
            listener.onHardwareDisplayRemoved(displayId);
        }
    }

    public int getCurrentDisplayId() {
        return currentDisplayId;
    }

    public void removeListener(HardwareDisplayListener listener){
        int index = indexOfListener(listener);
        if (index >= 0) {
            listeners.remove(listener);
        }
    }

    public void setDesktopSessionActive(boolean active) {
        desktopSessionActive = active;
    }

    public void addListener(HardwareDisplayListener listener){
        int index = indexOfListener(listener);
        if (index < 0) {
            listeners.add(listener);
        }
    }

    /**
     * Does nothing unless the level-1 AIDL feature is supported. With desktop enabled, it launches
     * the trackpad if it is ready and always refreshes the splash screen. Otherwise it opens the
     * chooser without tracking for a display the core does not manage, and posts the chooser
     * bubble notification for a display it does.
     */
    public void showDisplay(int displayId) {
        if(!MotoTaskbarFeature.aidlLevel1Supported) return;

        if (isDesktopEnabled()) {
            if (isTrackpadReady()) {
                TrackpadActivity.launch(context, displayId);
            } else {
                AppLog.info(LOG_TAG, "showTrackpad setting is off");
            }

            DesktopSplashScreenManager.getInstance(context).refresh();
        } else {
            if (!isCoreManagedDisplay(displayId) ) {
                ModeChooserActivity.launchOnDisplayWithTracking(context, displayId, /* track */false);
            } else {
                DesktopChooserBubbleManager.getInstance(context).sendNotification();
            }
        }
    }

    private void notifyHardwareDisplayAdded(int displayId, boolean isDesktopMode) {
        AppLog.debug(LOG_TAG, "notifyHardwareDisplayAdd: " + displayId+" isDesktopMode:"+isDesktopMode);
        for (HardwareDisplayListener listener : listeners) {
            listener.onHardwareDisplayAdded(displayId, isDesktopMode);
        }
    }

    private void notifyHardwareDisplayIdChanged(int oldId, int newId, boolean isDesktopMode){
        AppLog.debug(LOG_TAG, " notifyHardwareDisplayIdChanged, oldDisplayId: " + oldId+" newDisplayId: "+newId+" isDesktopMode: "+isDesktopMode);
        for (HardwareDisplayListener listener : listeners) {
            listener.onHardwareDisplayIdChanged(oldId, newId, isDesktopMode);
        }
    }

    public boolean isCoreManagedDisplay(int displayId) {
        return coreManager.isManagedDisplay(displayId);
    }

    public void setDesktopEnabled(boolean enabled) {
        AppLog.debug(LOG_TAG, "setDesktopEnable: " + enabled);
        // Written through the core manager, not directly, and read back by isDesktopEnabled.
        MotoDesktopCoreManager.getInstance(context).putIntSetting("extra_display_mode", enabled ? 1 : 0);
    }
}
