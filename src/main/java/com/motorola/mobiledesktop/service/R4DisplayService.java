/*
 * Tracks desktop displays, keeps a cached DisplayInfo for each resolution type, and reports it to
 * in-process listeners and to remote clients that subscribed. Within this class only type 1 is
 * ever stored, and only for displays whose Display.getType() is 5. The singleton constructor seeds
 * state from the displays that already exist, then follows DisplayManager callbacks; a change
 * event re-reads resolution and mode and notifies only when one of them differs. Incoming messages
 * are dispatched by msgId: a query subscribes the client and replies, and set-resolution and
 * set-mode write settings through MotoDesktopCoreManager. Subscriptions from a device are dropped
 * when its service 1 disconnects.
 */
package com.motorola.mobiledesktop.service;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.text.TextUtils;
import android.view.Display;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.connectivity.bean.WsData;
import com.motorola.mobiledesktop.core.bean.MotoDisplayMode;
import com.motorola.mobiledesktop.service.beans.DisplayData;

import app.util.AppLog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class R4DisplayService extends BaseServiceHelper {
    private static final String TAG = "R4DisplayService";

    /**
     * Maps display type to Android display id. Only handleReadyForDisplayAdded writes it, and
     * always with key 1; getDisplayId reports -1 for a type with no entry.
     */
    private final ConcurrentHashMap<Integer, Integer> displayIdsByType = new ConcurrentHashMap<>();
    /**
     * Cached info per type, mutated in place by handleReadyForDisplayChanged; local listeners get
     * clones, while remote notifications serialize the cached object itself.
     */
    private final ConcurrentHashMap<Integer, DisplayData.DisplayInfo> displayInfos = new ConcurrentHashMap<>();
    /**
     * The HashSet values are not thread-safe, so every read and write of this map and its sets
     * happens inside synchronized(subscriptionsByType), not just through the concurrent map.
     */
    private final ConcurrentHashMap<Integer, HashSet<SubscriptionKey>> subscriptionsByType = new ConcurrentHashMap<>();

    /**
     * Client subscription key for R4 display status change notifications
     */
    private static final class SubscriptionKey {
        public final String deviceId;
        public final int type;
        public final int serviceId;

        public SubscriptionKey(String deviceId, int type, int serviceId) {
            this.deviceId = deviceId;
            this.type = type;
            this.serviceId = serviceId;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof SubscriptionKey) {
                SubscriptionKey other = (SubscriptionKey) obj;
                return TextUtils.equals(deviceId, other.deviceId) && type == other.type && serviceId == other.serviceId;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return deviceId.hashCode() + type + serviceId;
        }
    }


    /**
     * Guarded by synchronizing on the set itself; every listener callback runs while that lock is
     * held.
     */
    private final HashSet<R4DisplayListener> listeners = new HashSet<>();
    /**
     * volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile R4DisplayService instance;
    private final DisplayManager displayManager;

    @Override
    public void inviteConnect(RemoteClient remoteClient) {
    }

    private final ReadyForServiceMgr.R4ServiceStateListener serviceStateListener = new ReadyForServiceMgr.R4ServiceStateListener() {
        @Override
        public void onR4ServiceStateChanged(String deviceId, int serviceId, boolean state, RemoteClient remoteClient) {
            AppLog.debug(TAG, "onR4ServiceStateChanged deviceId: " + deviceId + " serviceId: " + serviceId + " connected: " + state);
            // Only a disconnect (state false) of service id 1 matters; connects and other service
            // ids are just logged.
            if (serviceId == 1 && !state) {
                removeDeviceSubscriptions(deviceId);
            }
        }
    };

    private final DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
            AppLog.debug(TAG, "onDisplayAdded: " + displayId);
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            AppLog.debug(TAG, "onDisplayRemoved: " + displayId);
            // getTypeForDisplayId returns 0 for ids this class never stored, so removing an
            // unrelated display does nothing.
            int type = getTypeForDisplayId(displayId);
            if (type != 0) {
                handleDisplayRemoved(type);
            }
        }

        @Override
        public void onDisplayChanged(int displayId) {
            AppLog.debug(TAG, "onDisplayChanged: " + displayId);
            // getDisplay can return null once the display is gone, and non-desktop displays are
            // filtered out before any state changes.
            Display display = displayManager.getDisplay(displayId);
            if (display != null && MotoDesktopCoreManager.getInstance(appContext).isDesktopDisplay(display.getDisplayId())) {
                handleDisplayChanged(display);
            }
        }
    };

    private R4DisplayService(Context context) {
        super(context, 10);
        // Existing displays are read before the display listener is registered. onDisplayAdded
        // only logs, so a display that appears later is first stored through onDisplayChanged,
        // which falls back to the add path.
        readyManager.addStateListener(serviceStateListener);
        displayManager = (DisplayManager) appContext.getSystemService(Context.DISPLAY_SERVICE);
        addExistingDisplays();
        // With a null handler, callbacks are delivered on the looper of the thread that builds the
        // singleton.
        displayManager.registerDisplayListener(displayListener, null);
    }

    /**
     * The context is used only on the first call that creates the instance; later callers'
     * contexts are ignored.
     */
    public static R4DisplayService getInstance(Context context) {
        if (instance == null) {
            synchronized (R4DisplayService.class) {
                if (instance == null) {
                    instance = new R4DisplayService(context);
                }
            }
        }
        return instance;
    }

    public static boolean needsModeReset(int displayType, int mode) {
        // Example: type 1 with mode 2 gives true; type 1 with mode 1, or type 2 with any mode,
        // gives false.
        return displayType == 1 &&
                mode != 1;
    }

    /**
     * 1 ==> 7  2/3 ==> 3
     */
    public static int getDisplayTypeCode(int displayType) {
        // Any value other than 1, including types outside 1 to 3, yields 3.
        if (displayType == 1) {
            return 7;
        } else {
            return 3;
        }
    }

    private static boolean isValidDisplayMode(int displayMode) {
        // The three client-side modes that getDisplayMode can report and setDisplayMode can
        // translate.
        return displayMode == 1 ||
                displayMode == 2 ||
                displayMode == 4;
    }

    private static boolean isValidResolutionType(int displayType) {
        // The three types that have a setting key in setResolution and that queries may subscribe
        // to.
        return displayType == 1 ||
                displayType == 2 ||
                displayType == 3;
    }

    @Override
    public RemoteClient currentClient() {
        return null;
    }

    public static MotoDisplayMode getCurrentMode(Display display) {
        // getRealSize gives the full display size, not the area left to apps, paired with the
        // current refresh rate.
        Point size = new Point();
        display.getRealSize(size);
        return new MotoDisplayMode(size.x, size.y, display.getRefreshRate());
    }

    public int getDisplayId(int type) {
        Integer displayId = displayIdsByType.get(type);
        return displayId != null ? displayId : -1;
    }

    @Override
    public void stopHostService(String s) {

    }

    @Override
    public void handleMessage(RemoteClient remoteClient, String msg) {
        // msgId 1: query, 3: set resolution, 4: set mode
        DisplayData displayData = ((WsData<DisplayData>) new Gson().fromJson(msg, (new TypeToken<WsData<DisplayData>>() {
        }).getType())).getData();
        if (displayData == null) {
            AppLog.error(TAG, "failed to get display data from " + msg);
            return;
        }
        // The envelope is parsed here only to read msgId; each handler parses the raw msg again
        // into its own class. Any other msgId, including 2 which this class sends, is ignored.
        switch (displayData.msgId) {
            case 1:
                handleQueryReceived(remoteClient.getDeviceId(), msg);
                break;
            case 3:
                handleSetResolution(remoteClient.getDeviceId(), msg);
                break;
            case 4:
                handleSetModeReceived(remoteClient.getDeviceId(), msg);
                break;
        }
    }

    private void handleSetResolution(String deviceId, String msg) {
        DisplayData.SetResolution setResolution = DisplayData.getDisplayDataFromWsDataStr(msg, DisplayData.SetResolution.class);
        // A message without a resolution object is rejected here, before its width, height or rate
        // are read.
        if (setResolution == null || setResolution.resolution == null) {
            AppLog.error(TAG, "failed to parse resolution from " + msg);
            return;
        }
        setResolution(appContext, setResolution.type, setResolution.resolution.width, setResolution.resolution.height, setResolution.resolution.refreshRate);
    }

    public static void setResolution(Context context, int type, int width, int height, float refresh) {
        // Refresh rate is not checked here; a non-positive rate passes and formatResolution stores
        // an empty string under the key.
        if (!isValidResolutionType(type) || width <= 0 || height <= 0) {
            AppLog.error(TAG, "setResolution invalid parameters");
            return;
        }
        String key;
        switch (type) {
            case 3:
                key = "desktop_resolution_wfd";
                break;
            case 2:
                key = "desktop_resolution_dp";
                break;
            case 1:
            // Unreachable after validation, since only 1, 2 or 3 get this far; type 1 shares the
            // remote key.
            default:
                key = "desktop_resolution_remote";
                break;
        }
        MotoDesktopCoreManager.getInstance(context).putStringSetting(key, formatResolution(width, height, refresh));
    }

    private static String formatResolution(int width, int height, float refresh) {
        // Example: 1920, 1080, 60.0f gives "1920:1080:60.0", because float concatenation always
        // prints a decimal part.
        if (width > 0 && height > 0 && refresh > 0) {
            return width + ":" + height + ":" + refresh;
        }
        return "";
    }

    private void handleSetModeReceived(String deviceId, String msg) {
        DisplayData.SetMode setMode = DisplayData.getDisplayDataFromWsDataStr(msg, DisplayData.SetMode.class);
        if (setMode == null) {
            AppLog.error(TAG, "failed to parse mode from " + msg);
            return;
        }
        AppLog.debug(TAG, "handleSetDisplayModeReceived type: " + setMode.type + " mode: " + setMode.mode);
        setDisplayMode(appContext, setMode.type, setMode.mode);
    }

    public static void setDisplayMode(Context context, int type, int mode) {
        if (!isValidDisplayMode(mode)) {
            AppLog.error(TAG, "setDisplayMode invalid parameter");
            return;
        }
        // Translates client mode to the stored setting: 1 becomes 0, 2 stays at the default 1, 4
        // becomes 2. Example: mode 4 stores 2 in extra_display_mode.
        int dsMode = 1;
        if (mode == 1) {
            dsMode = 0;
        } else if (mode == 4) {
            dsMode = 2;
        }
        MotoDesktopCoreManager.getInstance(context).putIntSetting("extra_display_mode", dsMode);
    }

    /**
     * Maps the desktop mode of a display to the mode reported to clients: 1 ==> 2, 2 ==> 4, otherwise 1.
     */
    public static int getDisplayMode(Context context, int displayId) {
        int mode = MotoDesktopCoreManager.getInstance(context).getDesktopMode(displayId);
        if (mode == 1) {
            return 2;
        } else if (mode == 2) {
            return 4;
        }
        // Any other desktop mode value, including 0, is reported as client mode 1.
        return 1;
    }

    private int getTypeForDisplayId(int displayId) {
        // Linear scan over values, which is cheap since the map holds at most one entry here.
        for (Map.Entry<Integer, Integer> entry : displayIdsByType.entrySet()) {
            if (displayId == entry.getValue()) {
                return entry.getKey();
            }
        }
        return 0;
    }

    private void handleDisplayRemoved(int type) {
        AppLog.debug(TAG, "handleReadyForDisplayRemoved, type" + type);
        // Both maps are cleared, so a later query for this type gets a subscription but no reply
        // until the display is seen again.
        displayIdsByType.remove(type);
        displayInfos.remove(type);
        // Only local listeners hear about removal; remote subscribers receive no message.
        notifyR4DisplayRemoved(type);
    }

    private void handleDisplayChanged(Display display) {
        int type = display.getType();
        AppLog.debug(TAG, "handleReadyForDisplayChanged:" + type);
        // Only Android display type 5 is handled, and always as type 1.
        if (type == 5) {
            handleReadyForDisplayChanged(1, display);
        }
    }

    public void addListener(R4DisplayListener listener) {
        if (listener == null) {
            AppLog.error(TAG, "add null listener!");
            return;
        }
        synchronized (listeners) {
            listeners.add(listener);
            if(this.displayInfos != null) {
                // A new listener gets a clone of the current type-1 info at once, inside the lock,
                // so a display stored before registration is not missed.
                DisplayData.DisplayInfo info = this.displayInfos.get(1);
                if (info != null) {
                    listener.onR4DisplayAdded(1, info.clone());
                }
            }
        }
    }

    public void removeListener(R4DisplayListener listener) {
        if (listener == null) {
            AppLog.error(TAG, "remove null listener!");
            return;
        }
        synchronized (listeners) {
            // Holding the same lock as the notify loops means a listener is never removed while
            // one of them is iterating.
            listeners.remove(listener);
        }
    }

    private void checkReadyDisplay(Display display) {
        // Same type-5 filter as handleDisplayChanged, so seeding and change handling agree on
        // which displays count.
        if (display.getType() == 5) {
            handleReadyForDisplayAdded(1, display);
        }
    }

    private void removeDeviceSubscriptions(String deviceId) {
        synchronized (subscriptionsByType) {
            for (Map.Entry<Integer, HashSet<SubscriptionKey>> entry : subscriptionsByType.entrySet()) {
                Iterator<SubscriptionKey> iterator = entry.getValue().iterator();
                // Iterator.remove is needed to delete while iterating a HashSet; sets emptied this
                // way stay in the map.
                while (iterator.hasNext()) {
                    SubscriptionKey key = iterator.next();
                    if (TextUtils.equals(key.deviceId, deviceId)) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    private void addExistingDisplays() {
        Display[] displays = displayManager.getDisplays();
        for (Display display : displays) {
            // The desktop check runs before checkReadyDisplay, matching the filter in
            // onDisplayChanged.
            if (MotoDesktopCoreManager.getInstance(this.appContext).isDesktopDisplay(display.getDisplayId())) {
                checkReadyDisplay(display);
            }
        }
    }

    private void notifySubscribers(DisplayData.DisplayInfo displayInfo) {
        synchronized (subscriptionsByType) {
            // The subscription lock is held while every client message is sent, so queries
            // arriving meanwhile wait.
            HashSet<SubscriptionKey> subscriptionKeys = subscriptionsByType.get(displayInfo.type);
            if (subscriptionKeys != null) {
                for (SubscriptionKey key : subscriptionKeys) {
                    notifyClientDisplayInfo(key.deviceId, key.serviceId, displayInfo);
                }
            }
        }
    }

    private void notifyClientDisplayInfo(String deviceId, int serviceId, DisplayData.DisplayInfo displayInfo) {
        AppLog.debug(TAG, "notifyDisplayInfo deviceId: " + deviceId + " serviceId: " + serviceId + " info: " + new Gson().toJson(displayInfo));
        // A fresh RemoteClient addressed only by device and service id; msgId 2 marks a
        // display-info notification.
        RemoteClient<DisplayData> remoteClient = new RemoteClient<>();
        remoteClient.setDeviceId(deviceId);
        remoteClient.setServiceId(serviceId);
        sendMessage(remoteClient, 2, displayInfo);
    }

    private <T> void sendMessage(RemoteClient remoteClient, int msgId, T data) {
        // Wraps the payload with its msgId before handing it to the connectivity manager.
        DisplayData<T> messageData = new DisplayData<>(msgId, data);
        connectivityManager.sendData(remoteClient, messageData);
    }

    private void notifyR4DisplayRemoved(int type) {
        synchronized (listeners) {
            Iterator<R4DisplayListener> it = listeners.iterator();
            // Runs each callback on the caller's thread while holding the listeners lock.
            while (it.hasNext()) {
                R4DisplayListener listener = it.next();
                listener.onR4DisplayRemoved(type);
            }
        }
    }

    private void notifyDisplayAdded(int type, DisplayData.DisplayInfo info) {
        // One clone is shared by all listeners, and the type passed to them comes from that clone.
        DisplayData.DisplayInfo displayInfo = info.clone();
        synchronized (listeners) {
            Iterator<R4DisplayListener> it = listeners.iterator();
            while (it.hasNext()) {
                R4DisplayListener listener = it.next();
                listener.onR4DisplayAdded(displayInfo.type, displayInfo);
            }
        }
    }

    private void notifyDisplayChanged(int type, DisplayData.DisplayInfo info) {
        // Cloned so listeners cannot alter the cached info that later comparisons in
        // handleReadyForDisplayChanged rely on.
        DisplayData.DisplayInfo displayInfo = info.clone();
        synchronized (listeners) {
            Iterator<R4DisplayListener> it = listeners.iterator();
            while (it.hasNext()) {
                R4DisplayListener listener = it.next();
                listener.onR4DisplayChanged(displayInfo.type, displayInfo);
            }
        }
    }

    private void handleReadyForDisplayAdded(int type, Display display) {
        // The id is stored before the mode list is checked, so with no supported modes the id
        // stays tracked without info, and the next change event retries the add.
        displayIdsByType.put(type, display.getDisplayId());
        List<MotoDisplayMode> resolution = MotoDesktopCoreManager.getInstance(this.appContext).getSupportedModes(display.getDisplayId());
        if (resolution == null || resolution.size() == 0) {
            AppLog.error(TAG, "failed to get resolution list");
            return;
        }
        // Example: desktop mode 1 reports client mode 2; with type 1 that gives needsModeReset
        // true and type code 7.
        int mode = getDisplayMode(appContext, display.getDisplayId());
        DisplayData.DisplayInfo info = new DisplayData.DisplayInfo(
                type, resolution.toArray(new MotoDisplayMode[0]),
                needsModeReset(type, mode),
                getCurrentMode(display), getDisplayTypeCode(type), mode);
        this.displayInfos.put(type, info);
        AppLog.debug(TAG, "handleReadyForDisplayAdded: " + type + " info: " + new Gson().toJson(info));
        notifyDisplayAdded(info.type, info);
        // Local listeners are notified first, then remote subscribers of this type.
        notifySubscribers(info);
    }

    private void handleReadyForDisplayChanged(int type, Display display) {
        // With no cached info, as for a display first seen through a change event, this falls back
        // to a full add.
        DisplayData.DisplayInfo displayInfo = this.displayInfos.get(type);
        if (displayInfo == null) {
            AppLog.error(TAG, "failed to get display info for type: " + type + " display: " + display);
            handleReadyForDisplayAdded(type, display);
            return;
        }
        MotoDisplayMode oldMode = displayInfo.resolution;
        MotoDisplayMode newMode = getCurrentMode(display);
        boolean sameResolution = oldMode.isSameAs(newMode);
        // The cached object is updated in place; its supported-mode list is kept from the add and
        // not re-read here.
        displayInfo.resolution = newMode;
        int oldDisplayMode = displayInfo.mode;
        int newDisplayMode = getDisplayMode(appContext, display.getDisplayId());
        // Notifies when either the resolution or the client mode differs; otherwise the update is
        // silent.
        boolean changed = (oldDisplayMode != newDisplayMode) || !sameResolution;
        displayInfo.mode = newDisplayMode;
        if (changed) {
            AppLog.debug(TAG, "handleReadyForDisplayChanged: " + type + ": " + new Gson().toJson(displayInfo));
            notifyDisplayChanged(displayInfo.type, displayInfo);
            notifySubscribers(displayInfo);
        }
    }

    private void handleQueryReceived(String deviceId, String msg) {
        DisplayData.Query query = DisplayData.getDisplayDataFromWsDataStr(msg, DisplayData.Query.class);
        if (query == null) {
            AppLog.error(TAG, "failed to parse query from " + msg);
            return;
        }
        // An invalid type is rejected before any subscription is recorded.
        if (!isValidResolutionType(query.type)) {
            AppLog.error(TAG, "invalid query type: " + query.type);
            return;
        }
        // Subscribing happens before the info lookup, so a client that queries before the display
        // exists is still sent the info once it is added.
        addSubscription(deviceId, query.type, query.serviceId);
        DisplayData.DisplayInfo info = this.displayInfos.get(query.type);
        if (info == null) {
            AppLog.error(TAG, "failed to get display info for: " + query.type);
            return;
        }
        notifyClientDisplayInfo(deviceId, query.serviceId, info);
    }

    private void addSubscription(String deviceId, int type, int serviceId) {
        synchronized (subscriptionsByType) {
            // The set for a type is created on first subscription and stays in the map afterwards,
            // even when emptied.
            HashSet<SubscriptionKey> subKey = subscriptionsByType.get(type);
            if (subKey == null) {
                subKey = new HashSet<>();
                subscriptionsByType.put(type, subKey);
            }
            subKey.add(new SubscriptionKey(deviceId, type, serviceId));
        }
    }

    /**
     * Callbacks run while the service holds its listeners lock, on the thread that triggered the
     * event or on the thread calling addListener.
     */
    public interface R4DisplayListener {
        void onR4DisplayAdded(int type, DisplayData.DisplayInfo info);

        void onR4DisplayChanged(int type, DisplayData.DisplayInfo info);

        void onR4DisplayRemoved(int type);
    }

}
