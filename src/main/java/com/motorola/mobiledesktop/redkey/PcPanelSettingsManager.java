package com.motorola.mobiledesktop.redkey;

import app.feature.FeatureStateItem;
import app.media.model.MediaInfo;
import app.util.AppLog;
import app.util.PrefsHelper;

import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.mobiledesktop.MotoDesktopCoreFeature;
import com.motorola.mobiledesktop.manager.ConnectStateManager;
import com.motorola.readyfor.plugin.appstreaming.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PcPanelSettingsManager {

    private static final String TAG = "PcPanelSettingsManager";

    private static PcPanelSettingsManager instance;

    private PrefsHelper preferences;
    public static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    /**
     * refreshItems clears and refills this same list object, so callers holding the result of
     * getItems() see later changes.
     */
    private List<MediaInfo> items = new ArrayList<>();

    private List<OnDataChangeListener> listeners = new ArrayList<>();

    /**
     * Feature type constants
     * These identify different PC Panel features
     */
    private static final class FeatureType {
        public static final String APP_STREAM = "AppStream";     // App streaming
        public static final String FILE_EXPLORER = "FileExplorer"; // File explorer
        public static final String MIRROR_PHONE = "MirrorPhone";   // Phone mirroring
        public static final String WEB_CAM = "WebCam";           // Webcam
        public static final String MIRACAST = "Miracast";       // Wireless display
    }

    /**
     * Private constructor to prevent direct instantiation
     */
    private PcPanelSettingsManager() {
        preferences = new PrefsHelper(MobileDesktopApplication.getAppContext(), "R4_PcPanel");
        refreshItems();
    }

    /**
     * Get singleton instance with thread-safe initialization
     */
    public static synchronized PcPanelSettingsManager getInstance() {
        if (instance == null) {
            synchronized (PcPanelSettingsManager.class) {
                if (instance == null) {
                    instance = new PcPanelSettingsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Get current feature item list
     */
    public List<MediaInfo> getItems() {
        return items;
    }

    /**
     * Toggle enable state of specified feature
     * Refreshes list and notifies listeners after toggling
     */
    public boolean toggleItem(String name) {
        // A feature never saved reads as disabled, so the first toggle enables it.
        boolean currentEnabled = isEnabled(name);
        boolean newEnabled = !currentEnabled;
        saveEnabled(name, newEnabled);
        refreshItems();
        // Always returns true, whatever the saved state.
        return true;
    }

    /**
     * Add data change listener
     * Adds to listener list if not already present
     */
    public void addListener(OnDataChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Remove data change listener
     * Removes listener if present
     */
    public void removeListener(OnDataChangeListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Data change listener interface
     * Used to notify listeners of data updates
     */
    public interface OnDataChangeListener {
        void onDataChange(List<MediaInfo> items);
    }

    /**
     * Refresh item list
     * Reloads feature enable states from preferences and updates list
     * Handles first-time launch scenario by enabling first feature
     */
    private void refreshItems() {
        // Clear current list
        items.clear();

        // Read enable state for each feature
        Map<String, Boolean> stateMap = new LinkedHashMap<>();
        // Insertion order is the display order and decides which feature is enabled on first
        // launch. For example, with no saved keys, AppStream is enabled when supported, otherwise
        // FileExplorer.
        if (MotoDesktopCoreFeature.isAidlLevel52Supported) {
            stateMap.put(FeatureType.APP_STREAM, isEnabled(FeatureType.APP_STREAM));
        }
        stateMap.put(FeatureType.FILE_EXPLORER, isEnabled(FeatureType.FILE_EXPLORER));
        stateMap.put(FeatureType.MIRROR_PHONE, isEnabled(FeatureType.MIRROR_PHONE));
        if (MotoDesktopCoreFeature.isWebcamFeatureEnabled) {
            stateMap.put(FeatureType.WEB_CAM, isEnabled(FeatureType.WEB_CAM));
        }
        if (MotoDesktopCoreFeature.isMiracastSupported) {
            stateMap.put(FeatureType.MIRACAST, isEnabled(FeatureType.MIRACAST));
        }
        //When there is no PC Panel item, no first launch sync state
        if (stateMap.size() > 0) {
            if (isFirstTimeLaunch()) {
                boolean hasEnabled = false;
                // First time launch, check if any feature is enabled
                for (Map.Entry<String, Boolean> entry : stateMap.entrySet()) {
                    if (entry.getValue()) {
                        hasEnabled = true;
                        break;
                    }
                }
                // If none enabled, enable first feature
                if (!hasEnabled) {
                    // The map is non-empty here, so next() cannot fail; setValue also updates the
                    // map, so the built item shows the enabled state.
                    Map.Entry<String, Boolean> firstEntry = stateMap.entrySet().iterator().next();
                    AppLog.debug(TAG, "key " + firstEntry.getKey() + " , value " + firstEntry.getValue());
                    saveEnabled(firstEntry.getKey(), true);
                    firstEntry.setValue(true);
                }
            }
            // Runs on every refresh, so the first-launch default applies only once; if the user
            // later turns everything off, nothing is re-enabled.
            markFirstLaunchDone();
        }

        // Build item list from the state map
        for (Map.Entry<String, Boolean> entry : stateMap.entrySet()) {
            items.add(new MediaInfo(entry.getKey(), getTitleResId(entry.getKey()),
                    getDescriptionResId(entry.getKey()), getIconResId(entry.getKey()),
                    entry.getValue()));
        }

        // Notify all listeners that data has been updated
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onDataChange(items);
        }
    }

    /**
     * Mark first launch as complete
     */
    private void markFirstLaunchDone() {
        preferences.putBoolean(IS_FIRST_TIME_LAUNCH, false);
    }

    /**
     * Check if first time launch
     */
    private boolean isFirstTimeLaunch() {
        return preferences.getBoolean3(IS_FIRST_TIME_LAUNCH, true);
    }

    /**
     * Get feature title resource ID
     * Returns corresponding string resource ID based on feature type
     */
    private int getTitleResId(String type) {
        // An unknown type falls back to the app-streaming resources; the same holds for the
        // description and the icon.
        int resId = R.string.stream_app;
        if (FeatureType.APP_STREAM.equals(type)) {
            resId = R.string.stream_app;
        } else if (FeatureType.FILE_EXPLORER.equals(type)) {
            resId = R.string.main_service_file_explorer;
        } else if (FeatureType.MIRROR_PHONE.equals(type)) {
            resId = R.string.mirror_phone;
        } else if (FeatureType.WEB_CAM.equals(type)) {
            resId = R.string.main_service_webcam;
        } else if (FeatureType.MIRACAST.equals(type)) {
            resId = R.string.connect_display;
        }
        return resId;
    }

    /**
     * Get feature description resource ID
     * Returns corresponding string resource ID based on feature type
     */
    private int getDescriptionResId(String type) {
        int resId = R.string.pc_panel_stream_app_des;
        if (FeatureType.APP_STREAM.equals(type)) {
            resId = R.string.pc_panel_stream_app_des;
        } else if (FeatureType.FILE_EXPLORER.equals(type)) {
            resId = R.string.pc_panel_file_explorer_des;
        } else if (FeatureType.MIRROR_PHONE.equals(type)) {
            resId = R.string.pc_panel_mirror_phone_des;
        } else if (FeatureType.WEB_CAM.equals(type)) {
            resId = R.string.pc_panel_webcam_des;
        } else if (FeatureType.MIRACAST.equals(type)) {
            resId = R.string.pc_panel_connect_display_des;
        }
        return resId;
    }

    /**
     * Get feature icon resource ID
     * Returns corresponding drawable resource ID based on feature type
     */
    private int getIconResId(String type) {
        int resId = R.drawable.ic_pc_panel_stream_app;
        if (FeatureType.APP_STREAM.equals(type)) {
            resId = R.drawable.ic_pc_panel_stream_app;
        } else if (FeatureType.FILE_EXPLORER.equals(type)) {
            resId = R.drawable.ic_pc_panel_file_explorer;
        } else if (FeatureType.MIRROR_PHONE.equals(type)) {
            resId = R.drawable.ic_pc_panel_mirror_phone;
        } else if (FeatureType.WEB_CAM.equals(type)) {
            resId = R.drawable.ic_pc_panel_webcam;
        } else if (FeatureType.MIRACAST.equals(type)) {
            resId = R.drawable.ic_pc_panel_cast_screen;
        }
        return resId;
    }

    /**
     * Check if feature is enabled
     * Reads enable state from preferences, defaults to disabled
     */
    private boolean isEnabled(String type) {
        // The feature type string is the preference key, in the same "R4_PcPanel" file as
        // IS_FIRST_TIME_LAUNCH.
        return preferences.getBoolean3(type, false);
    }

    /**
     * Save feature enable state
     */
    private void saveEnabled(String type, boolean enable) {
        preferences.putBoolean(type, enable);
    }

    /**
     * Convert PC Panel features to FeatureStateItem list
     * Converts enabled features and their current states to FeatureStateItem list
     */
    public List<FeatureStateItem> getDisplayItems() {
        // Refreshing here also notifies every listener, and on first launch may save a default
        // enabled feature.
        refreshItems();
        List<FeatureStateItem> displayItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            MediaInfo item = items.get(i);
            if (!item.isKeyFrame()) {
                continue;
            }
            // The defaults match APP_STREAM, so an unknown type is shown as app streaming.
            int serviceId = 15;
            int titleResId = R.string.main_service_stream_app;
            boolean serviceEnabled = true;
            int drawableResId = R.drawable.ic_pc_panel_stream_app;
            // The connection type is read again for each item rather than once per call.
            int connectionStatus = ConnectStateManager.getInstance(MobileDesktopApplication.getAppContext()).getConnectType();
            if (FeatureType.APP_STREAM.equals(item.getType())) {
                serviceId = 15;
                titleResId = R.string.main_service_stream_app;
                serviceEnabled = true;
                drawableResId = R.drawable.ic_pc_panel_stream_app;
            } else if (FeatureType.FILE_EXPLORER.equals(item.getType())) {
                serviceId = 20;
                titleResId = R.string.main_service_file_explorer;
                serviceEnabled = true;
                drawableResId = R.drawable.ic_pc_panel_file_explorer;
            } else if (FeatureType.MIRROR_PHONE.equals(item.getType())) {
                serviceId = 1;
                titleResId = R.string.mirror_phone;
                // Mirroring is unavailable while the connection type is 2 or 3.
                serviceEnabled = connectionStatus != 2 && connectionStatus != 3;
                drawableResId = R.drawable.ic_pc_panel_mirror_phone;
            } else if (FeatureType.WEB_CAM.equals(item.getType())) {
                serviceId = 3;
                titleResId = R.string.main_service_webcam;
                serviceEnabled = true;
                drawableResId = R.drawable.ic_pc_panel_webcam;
            } else if (FeatureType.MIRACAST.equals(item.getType())) {
                serviceId = 11;
                titleResId = R.string.connect_display;
                // Casting is unavailable while the connection type is 1.
                serviceEnabled = connectionStatus != 1;
                drawableResId = R.drawable.ic_pc_panel_cast_screen;
            }

            FeatureStateItem featureStateItem = new FeatureStateItem(serviceId);
            // Every listed item is marked as feature-enabled; availability is carried only by
            // setEnable.
            featureStateItem.setFeatureEnable(true);
            featureStateItem.setTitleRes(titleResId);
            featureStateItem.setEnable(serviceEnabled);
            featureStateItem.setPicRes(drawableResId);
            displayItems.add(featureStateItem);
        }
        return displayItems;
    }
}
