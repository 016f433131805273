/*
 * Drives the wireless display screen: it connects an IWirelessView to MotoDesktopCoreManager's
 * wifi display functions and turns system state into view calls. attachView registers a
 * default-network callback, a location-provider receiver and an observer on the global
 * "ready_for_display" setting, and detachView removes them, so attachView with a non-null view
 * must come first. initOnResume registers WifiDisplayCallback, whose device refreshes and connect
 * errors feed the view. The sorted device lists come from the same split in onRefreshDevices and
 * queryAndUpdateAvailableDevices. Shared state includes the static selected display, mViewEnabled
 * (which gates refreshes, scans and removals) and the one-shot VPN tip flag.
 */
package com.motorola.mobiledesktop.desktop.display.wireless;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.widget.Toast;

import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.mobiledesktop.MotoDesktopCoreManager;
import com.motorola.mobiledesktop.core.bean.MotoWifiDisplay;
import com.motorola.mobiledesktop.desktop.main.interfaces.IView;
import com.motorola.mobiledesktop.manager.ConnectStateManager;
import com.motorola.readyfor.plugin.appstreaming.R;

import compat.GlobalSettingsHelper;
import app.util.AppLog;
import app.util.CustomToast;
import app.util.NetUtils;
import app.util.SettingsUtils;
import base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Nearly every method first checks getView(); with no view attached it only logs and returns a
 * fallback: false, true (isWifiEnabled), null, or nothing.
 */
public class WirelessPresenter extends BasePresenter {
    private static final String LOG_TAG = "WirelessPresenter";
    /**
     * Static, so all instances share it and getSelectedWifiDisplay can read it without an
     * instance; clickItem and setSelectedWifiDisplay set it, and a connect error, cancel, or a
     * non-connecting state in updateViewVisible clears it.
     */
    private static MotoWifiDisplay mSelectedMotoWifiDisplay = null;
    private Context context;
    /**
     * Recomputed by updateViewVisible; while false, device refreshes, scans and removals are
     * skipped.
     */
    private boolean mViewEnabled = true;
    /**
     * Last seen Wi-Fi and hotspot states, so refreshUiForWifiAndHotspot can react to changes; they
     * start as Wi-Fi on and hotspot off.
     */
    private boolean mLastWifiEnabled = true;
    private boolean mLastHotspotOn = false;
    private ConnectStateManager mConnectStateManager;
    private ContentResolver mContentResolver;
    /**
     * Set by connectWifiDisplay, so the VPN tip shows at most once when the next default network
     * becomes available; cleared after showing, on connect error and on cancel.
     */
    private boolean mNeedShowVpnToast = false;
    private ConnectivityManager mConnectivityManager;
    /**
     * Set by setFragmentSelected; refreshUiForWifiAndHotspot does nothing while it is false.
     */
    private boolean mIsFragmentSelected = false;
    /**
     * Registered in attachView for location provider changes; it returns early when location is
     * off.
     */
    private final BroadcastReceiver mLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops null intents and any action other than the one registered in attachView.
            if (intent == null || !"android.location.PROVIDERS_CHANGED".equals(intent.getAction())) {
                return;
            }
            boolean enabled = isLocationModeEnabled();
            AppLog.debug(LOG_TAG, "mLocationReceiver onReceive enabled=" + enabled);
            if (!enabled) {
                return;
            }
            MotoWifiDisplay motoWifiDisplay = mSelectedMotoWifiDisplay;
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that creates the presenter, so
     * creation must happen on a thread with a looper; each change of the setting reruns
     * updateViewVisible.
     */
    ContentObserver mReadyForDisplayObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            IWirelessView view = (IWirelessView)getView();
            if (view != null) {
                AppLog.debug(LOG_TAG, "READYFOR_MIRACAST onChange " + SettingsUtils.isReadyForDisplay(
                        context));
                updateViewVisible();
            }
        }
    };
    /**
     * Registered as the default-network callback; its onAvailable shows the VPN tip once after a
     * connect request, if a VPN is active.
     */
    ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable (Network network) {
            // The capabilities are used only for logging.
            NetworkCapabilities netCaps = mConnectivityManager.getNetworkCapabilities(network);
            AppLog.debug(LOG_TAG, "onAvailable mNeedShowVpnToast=" + mNeedShowVpnToast);
            AppLog.debug(LOG_TAG, "onAvailable networkCapabilities=" + netCaps);
            IWirelessView view = (IWirelessView)getView();
            if (view != null) {
                if (NetUtils.isVpnEnabled(context) && mNeedShowVpnToast) {
                    CustomToast.makeText(context,
                            R.string.miracast_vpn_tip, Toast.LENGTH_LONG).show();
                    // Clearing the flag limits the tip to one showing per connect attempt.
                    mNeedShowVpnToast = false;
                }
            }
        }
        @Override
        public void onLost (Network network) {
            NetworkCapabilities netCaps = mConnectivityManager.getNetworkCapabilities(network);
            AppLog.debug(LOG_TAG, "onLost networkCapabilities=" + netCaps);
        }
    };
    /**
     * One instance, so setWifiDisplayCallback and resetWifiDisplayCallback add and remove the same
     * object.
     */
    private final WifiDisplayCallback wifiDisplayCallback = new WifiDisplayCallback();

    /**
     * Receives wifi display events from MotoDesktopCoreManager and forwards them to the view;
     * LOG_TAG is passed to the base class.
     */
    class WifiDisplayCallback extends MotoDesktopCoreManager.BaseWifiDisplayCallback {
        public WifiDisplayCallback () {
            super(LOG_TAG);
        }
        @Override
        public void onRefreshDevices(List<MotoWifiDisplay> displays) {
            AppLog.debug(LOG_TAG, "IWifiDisplayCallback onRefreshDevices");
            // Skipping the refresh keeps a disabled view from being filled with devices.
            if (!mViewEnabled) {
                AppLog.debug(LOG_TAG,
                        "IWifiDisplayCallback onRefreshDevices mViewEnabled is false, don`t need to refresh the list");
                return;
            }
            IWirelessView view = (IWirelessView)getView();
            if (view != null) {
                List<MotoWifiDisplay> rememberDisplayList = new ArrayList<>();
                List<MotoWifiDisplay> newMotoWifiDisplayList = new ArrayList<>();
                List<MotoWifiDisplay> displayList = new ArrayList<>();
                List<MotoWifiDisplay> preferredDisplays = new ArrayList<>();
                List<MotoWifiDisplay> rememberedDisplays = new ArrayList<>();
                List<MotoWifiDisplay> otherDisplays = new ArrayList<>();
                for (MotoWifiDisplay display : displays) {
                    // Title rows are list headers and are left out of every list.
                    if (display.isTitle) {
                        continue;
                    }
                    // This first split depends only on isRemembered.
                    if (display.isRemembered) {
                        rememberDisplayList.add(display);
                    } else {
                        newMotoWifiDisplayList.add(display);
                    }
                    // This second split puts each display in exactly one group, and preferred wins
                    // over remembered.
                    if (display.isPreferred) {
                        preferredDisplays.add(display);
                    } else if (display.isRemembered) {
                        rememberedDisplays.add(display);
                    } else {
                        otherDisplays.add(display);
                    }
                }
                // Sorted list: preferred displays first, then remembered ones, then the rest
                displayList.addAll(preferredDisplays);
                displayList.addAll(rememberedDisplays);
                displayList.addAll(otherDisplays);
                view.onRefreshDevices(rememberDisplayList, newMotoWifiDisplayList, displayList);
            } else {
                AppLog.debug(LOG_TAG, "onRefreshDevices view is null");
            }
        }

        @Override
        public void onConnectError() {
            AppLog.debug(LOG_TAG, "IWifiDisplayCallback onConnectError");
            IWirelessView view = (IWirelessView)getView();
            if (view != null) {
                view.onConnectError();
            } else {
                AppLog.debug(LOG_TAG, "onConnectError view is null");
            }
            mSelectedMotoWifiDisplay =  null;
            mNeedShowVpnToast = false;
            refreshUiForWifiAndHotspot();
        }

        @Override
        public void onConnected() {

        }
    }



    /**
     * Uses the application context, so the presenter holds no activity context.
     */
    public WirelessPresenter() {
        this.context = MobileDesktopApplication.getAppContext();
    }

    @Override
    public void attachView(IView view) {
        super.attachView(view);
        AppLog.debug(LOG_TAG, "attachView");
        if (view != null) {
            mConnectivityManager = (ConnectivityManager) context
                    .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            mConnectivityManager.registerDefaultNetworkCallback(mNetworkCallback);
            if (mConnectStateManager == null) {
                mConnectStateManager = ConnectStateManager.getInstance(context.getApplicationContext());
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.location.PROVIDERS_CHANGED");
            context.registerReceiver(mLocationReceiver, filter);
            mContentResolver = context.getContentResolver();
            mContentResolver.registerContentObserver(
                    GlobalSettingsHelper.getGlobalUriFor("ready_for_display"), false,
                    mReadyForDisplayObserver);
        } else {
            AppLog.debug(LOG_TAG, "attachView view is null");
        }
    }

    @Override
    public void detachView() {
        AppLog.debug(LOG_TAG, "detachView");
        IWirelessView view = (IWirelessView)getView();
        if (view != null) {
            context.unregisterReceiver(mLocationReceiver);
            mContentResolver.unregisterContentObserver(mReadyForDisplayObserver);
        }
        mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
        super.detachView();
    }

    /**
     * Turns the wifi display switch on if it is off, then registers the callback and refreshes
     * visibility, so events reach a view already in its correct state.
     */
    public void initOnResume() {
        AppLog.debug(LOG_TAG, "initOnResume");
        boolean isWifiDisplaySwitchOn = isWifiDisplaySwitchOn();
        AppLog.debug(LOG_TAG, "initOnResume isWifiDisplaySwitchOn=" + isWifiDisplaySwitchOn);
        if (!isWifiDisplaySwitchOn) {
            setWifiDisplaySwitch(true);
        }
        setWifiDisplayCallback();
        updateViewVisible();
    }

    /**
     * Only WIFI_AP_STATE_ENABLED counts as on; enabling, disabling and failed states read as off.
     */
    public boolean isHotspotEnabled() {
        IWirelessView view = (IWirelessView)getView();
        if (view != null) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            int wifiApState = wifiManager.getWifiApState();
            return wifiApState == WifiManager.WIFI_AP_STATE_ENABLED;
        }
        AppLog.debug(LOG_TAG, "isHotspotEnabled view is null");
        return false;
    }

    public boolean isWifiDisplayConnecting() {
        AppLog.debug(LOG_TAG, "isWifiDisplayConnecting");
        IWirelessView view = (IWirelessView)getView();
        if (view != null) {
            return MotoDesktopCoreManager.getInstance(context).isWifiDisplayConnecting();
        } else {
            AppLog.debug(LOG_TAG, "isWifiDisplayConnecting view is null");
        }
        return false;
    }

    /**
     * When a display is already connected, the view shows the connected client name instead of a
     * list; otherwise it gets the same three lists as onRefreshDevices, through onDatasetChanged.
     */
    private void queryAndUpdateAvailableDevices() {
        AppLog.debug(LOG_TAG, "queryAndUpdateAvailableDevices");
        IWirelessView view = (IWirelessView)getView();
        if (view != null) {
            MotoWifiDisplay connectedWifiDisplay = MotoDesktopCoreManager.getInstance(context).getConnectedWifiDisplay();
            AppLog.debug(LOG_TAG, "queryAndUpdateAvailableDevices connectedWifiDisplay=" + connectedWifiDisplay);
            if (connectedWifiDisplay != null) {
                view.onConnected(mConnectStateManager.getClientName());
            } else {
                List<MotoWifiDisplay> availableDisplays = MotoDesktopCoreManager.getInstance(context).getWifiDisplays();
                List<MotoWifiDisplay> rememberDisplayList = new ArrayList<>();
                List<MotoWifiDisplay> newMotoWifiDisplayList = new ArrayList<>();
                List<MotoWifiDisplay> displayList = new ArrayList<>();
                List<MotoWifiDisplay> preferredDisplays = new ArrayList<>();
                List<MotoWifiDisplay> rememberedDisplays = new ArrayList<>();
                List<MotoWifiDisplay> otherDisplays = new ArrayList<>();
                for (MotoWifiDisplay display : availableDisplays) {
                    if (display.isTitle) {
                        continue;
                    }
                    if (display.isRemembered) {
                        rememberDisplayList.add(display);
                    } else {
                        newMotoWifiDisplayList.add(display);
                    }
                    if (display.isPreferred) {
                        preferredDisplays.add(display);
                    } else if (display.isRemembered) {
                        rememberedDisplays.add(display);
                    } else {
                        otherDisplays.add(display);
                    }
                }
                // Sorted list: preferred displays first, then remembered ones, then the rest
                displayList.addAll(preferredDisplays);
                displayList.addAll(rememberedDisplays);
                displayList.addAll(otherDisplays);
                view.onDatasetChanged(
                        rememberDisplayList,
                        newMotoWifiDisplayList,
                        displayList);
            }
        } else {
            AppLog.debug(LOG_TAG, "queryAndUpdateAvailableDevices view is null");
        }
    }

    /**
     * Returns false without a view; initOnResume would then call setWifiDisplaySwitch, which also
     * does nothing without a view.
     */
    public boolean isWifiDisplaySwitchOn() {
        AppLog.debug(LOG_TAG, "isWifiDisplaySwitchOn");
        IWirelessView view = (IWirelessView)getView();
        if (view != null) {
            return MotoDesktopCoreManager.getInstance(context).isWifiDisplaySwitchOn();
        }
        AppLog.warn(LOG_TAG, "isWifiDisplaySwitchOn view is null");
        return false;
    }

    /**
     * Unlike isHotspotEnabled, it returns true when no view is attached.
     */
    public boolean isWifiEnabled() {
        IWirelessView view = (IWirelessView)getView();
        if (view != null) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            return wifiManager.isWifiEnabled();
        }
        AppLog.debug(LOG_TAG, "isWifiEnabled view is null");
        return true;
    }

    /**
     * Acts on changes: hotspot just turned on shows the no-device text, hotspot still on does
     * nothing, hotspot off with Wi-Fi on reloads the list on every call, and hotspot off with
     * Wi-Fi off shows the no-device text only if a state changed. E.g. last Wi-Fi on, now off:
     * text shown; the next call in the same state does nothing.
     */
    protected void refreshUiForWifiAndHotspot() {
        IWirelessView view = (IWirelessView)getView();
        if (view == null || !mViewEnabled || !mIsFragmentSelected) {
            AppLog.debug(LOG_TAG, "refreshUiForWIfiAndHotspot view=" + view
                    +  ", mViewEnabled=" + mViewEnabled + ", mIsFragmentSelected=" + mIsFragmentSelected);
            return;
        }
        boolean isWifiEnabled = isWifiEnabled();
        boolean isHotspotOn = isHotspotEnabled();
        AppLog.debug(LOG_TAG, "refreshUiForWIfiAndHotspot isWifiEnabled=" + isWifiEnabled
                + ", isHotspotOn=" + isHotspotOn
                + ", mLastWifiEnabled=" + mLastWifiEnabled
                + ", mLastHotspotOn=" + mLastHotspotOn);
        // Compared with the stored state, so the text appears once per switch-on.
        if (isHotspotOn && isHotspotOn != mLastHotspotOn) {
            view.onShowNoDeviceFoundTv();
        } else if (!isHotspotOn) {
            if (isWifiEnabled) {
                if (isWifiEnabled && !isHotspotOn) {
                    queryAndUpdateAvailableDevices();
                }
            } else if (isWifiEnabled != mLastWifiEnabled || isHotspotOn != mLastHotspotOn) {
                view.onShowNoDeviceFoundTv();
                AppLog.debug(LOG_TAG, "refreshUiForWIfiAndHotspot, show wifi off dialog");
            }
        }
        // Stored only when the early guard passed, so calls skipped while unselected or disabled
        // don't count as seen states.
        mLastWifiEnabled = isWifiEnabled;
        mLastHotspotOn = isHotspotOn;
    }

    public void resetWifiDisplayCallback() {
        AppLog.debug(LOG_TAG, "resetWifiDisplayCallback");
        IWirelessView view = (IWirelessView)getView();
        if (view != null) {
            MotoDesktopCoreManager.getInstance(context).removeWifiDisplayCallback(wifiDisplayCallback);
        } else {
            AppLog.debug(LOG_TAG, "resetWifiDisplayCallback view is null");
        }
    }

    public void setLocationEnabled() {
        IWirelessView view = (IWirelessView)getView();
        if (view != null) {
            MotoDesktopCoreManager.getInstance(context).setLocationEnabled();
        } else {
            AppLog.debug(LOG_TAG, "setLocationEnabled view is null");
        }
    }

    public void setWifiDisplayCallback() {
        AppLog.debug(LOG_TAG, "setWifiDisplayCallback");
        IWirelessView view = (IWirelessView)getView();
        if (view != null) {
            MotoDesktopCoreManager.getInstance(context).setWifiDisplayCallback(wifiDisplayCallback);
        } else {
            AppLog.debug(LOG_TAG, "setWifiDisplayCallback view is null");
        }
    }

    /**
     * Returns false without a view or while disabled; otherwise it returns the core manager's
     * result.
     */
    public boolean startWifiDisplayScan() {
        AppLog.debug(LOG_TAG, "startWifiDisplayScan ");
        IWirelessView view = (IWirelessView)getView();
        if (view != null && mViewEnabled) {
            return MotoDesktopCoreManager.getInstance(context).startWifiDisplayScan();
        }
        AppLog.debug(LOG_TAG, "startWifiDisplayScan view=" + view + ", mViewEnabled=" + mViewEnabled);
        return false;
    }

    public boolean stopWifiDisplayScan() {
        AppLog.debug(LOG_TAG, "stopWifiDisplayScan");
        IWirelessView view = (IWirelessView)getView();
        if (view != null && mViewEnabled) {
            return MotoDesktopCoreManager.getInstance(context).stopWifiDisplayScan();
        }
        AppLog.debug(LOG_TAG, "stopWifiDisplayScan view=" + view + ", mViewEnabled=" + mViewEnabled);
        return false;
    }

    /**
     * Tests run in order: connect type 2 hides the whole view, even if the setting is off; a false
     * setting disables it with the admin reason; type 1 disables it with the PC reason; otherwise
     * the view is enabled and shows connecting, disconnected (type 0) or connected (any other
     * type).
     */
    protected void updateViewVisible() {
        IWirelessView view = (IWirelessView)getView();
        if (view == null) {
            AppLog.debug(LOG_TAG, "updateViewVisible view is null");
            return;
        }
        // Read from the setting first; the type checks below may still force it to false.
        mViewEnabled = SettingsUtils.isReadyForDisplay(context);
        // Needs mConnectStateManager, which attachView sets.
        int connectType = mConnectStateManager.getConnectType();
        AppLog.debug(LOG_TAG, "updateViewVisible - connectType:" + connectType + ", mViewEnabled:" + mViewEnabled);
        if (connectType == 2) {
            mViewEnabled = false;
            view.onHideView(true);
        } else if (!mViewEnabled) {
            view.disableView(R.string.main_disable_reason_admin_disable_miracast);
            view.onHideView(false);
        } else if (connectType == 1) {
            mViewEnabled = false;
            view.disableView(R.string.main_disable_reason_pc);
            view.onHideView(false);
        } else {
            view.enableView();
            view.onHideView(false);
            if (connectType == 0) {
                // While connecting, the static selection is handed to the view so it can show
                // which display is in progress.
                if (isWifiDisplayConnecting()) {
                    AppLog.debug(LOG_TAG, "updateViewVisible is connecting, mSelectedMotoWifiDisplay="
                            + mSelectedMotoWifiDisplay);
                    view.onConnecting(mSelectedMotoWifiDisplay);
                } else {
                    mSelectedMotoWifiDisplay = null;
                    view.onDisconnected();
                }
            } else {
                mSelectedMotoWifiDisplay = null;
                view.onConnected(mConnectStateManager.getClientName());
            }
        }
    }



    /**
     * The VPN flag is set before the view check, so it is raised even when no connect request is
     * sent.
     */
    private void connectWifiDisplay(MotoWifiDisplay motoWifiDisplay) {
        AppLog.debug(LOG_TAG, "connectWifiDisplay motoWifiDisplay =" + motoWifiDisplay);
        mNeedShowVpnToast = true;
        IWirelessView view = (IWirelessView)getView();
        if (view != null) {
            MotoDesktopCoreManager.getInstance(context).connectWifiDisplay(motoWifiDisplay);
        } else {
            AppLog.debug(LOG_TAG, "connectWifiDisplay view is null");
        }
    }




    public static MotoWifiDisplay getSelectedWifiDisplay() {
        return mSelectedMotoWifiDisplay;
    }



    public MotoWifiDisplay getConnectedWifiDisplay() {
        AppLog.debug(LOG_TAG, "getConnectedWifiDisplay");
        IWirelessView view = (IWirelessView)getView();
        if (view != null) {
            return MotoDesktopCoreManager.getInstance(context).getConnectedWifiDisplay();
        } else {
            AppLog.debug(LOG_TAG, "getConnectedWifiDisplay view is null");
            return null;
        }
    }


    public void setWifiDisplaySwitch(boolean value) {
        AppLog.debug(LOG_TAG, "setWifiDisplaySwitch");
        IWirelessView view = (IWirelessView)getView();
        if (view != null) {
            MotoDesktopCoreManager.getInstance(context).setWifiDisplaySwitch(value);
        } else {
            AppLog.debug(LOG_TAG, "setWifiDisplaySwitch view is null");
        }
    }



    public void setSelectedWifiDisplay(MotoWifiDisplay motoWifiDisplay) {
        mSelectedMotoWifiDisplay = motoWifiDisplay;
    }



    /**
     * After forgetting, the refresh reloads the list only if the fragment is selected, the view is
     * enabled, Wi-Fi is on and the hotspot is off.
     */
    public void forgetWifiDisplay(String address) {
        AppLog.debug(LOG_TAG, "forgetWifiDisplay deviceAddress=" + address);
        IWirelessView view = (IWirelessView)getView();
        if (view != null) {
            MotoDesktopCoreManager.getInstance(context).forgetWifiDisplay(address);
            refreshUiForWifiAndHotspot();
        } else {
            AppLog.debug(LOG_TAG, "forgetWifiDisplay view is null");
        }
    }




    /**
     * Skipped while no view is attached or the view is disabled, like device refreshes.
     */
    protected void removeDisplay(MotoWifiDisplay toRemovedDisplay) {
        IWirelessView view = (IWirelessView)getView();
        if (view == null || !mViewEnabled) {
            AppLog.debug(LOG_TAG, "removeDisplay view=" + view + ", mViewEnabled=" + mViewEnabled);
            return;
        }
        view.onRemoveDisplay(toRemovedDisplay);
    }

    public void setFragmentSelected(boolean fragmentSelected) {
        mIsFragmentSelected = fragmentSelected;
    }

    /**
     * Returns false with no view; LocationManager.isLocationEnabled needs API level 28.
     */
    private boolean isLocationModeEnabled() {
        IWirelessView view = (IWirelessView)getView();
        if (view == null) {
            AppLog.debug(LOG_TAG, "isLocationModeEnabled view is null, default value is false");
            return false;
        }
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isLocationEnabled();
    }

    /**
     * The display must not be null. Title rows are ignored. A display needs both isAvailable and
     * canConnect, plus location turned on, to connect; otherwise the view shows the location-off
     * dialog. Unavailable displays get a different dialog text depending on whether they are
     * remembered.
     */
    public void clickItem(MotoWifiDisplay motoWifiDisplay) {
        IWirelessView view = (IWirelessView)getView();
        if (view == null) {
            AppLog.debug(LOG_TAG, "clickItem view is null");
            return;
        }
        if (motoWifiDisplay.isTitle) {
            AppLog.debug(LOG_TAG, "clickItem item is title");
            return;
        }
        boolean available = motoWifiDisplay.isAvailable && motoWifiDisplay.canConnect;
        if (available) {
            if (isLocationModeEnabled()) {
                // The tip shows here at once; connectWifiDisplay also sets the flag, so
                // onAvailable may show it again when a new default network comes up.
                if (NetUtils.isVpnEnabled(context)) {
                    CustomToast.makeText(context,
                            R.string.miracast_vpn_tip, Toast.LENGTH_LONG).show();
                }
                // The selection and onConnecting come before the core call, so the view shows
                // progress even if the request fails.
                mSelectedMotoWifiDisplay =  motoWifiDisplay;
                view.onConnecting(motoWifiDisplay);
                connectWifiDisplay(motoWifiDisplay);
            } else {
                AppLog.debug(LOG_TAG, "clickItem location is off");
                view.onShowLocationOffDialog();
            }
        } else if (motoWifiDisplay.isRemembered) {
            AppLog.debug(LOG_TAG, "clickItem remember device is unavailable");
            view.onShowUnavailableDialog(R.string.dialog_miracast_remember_unavailable_devices);
        } else {
            AppLog.debug(LOG_TAG, "clickItem device is unavailable");
            view.onShowUnavailableDialog(R.string.dialog_miracast_unavailable_devices);
        }
    }

    /**
     * The flag and selection are cleared even without a view; only then are the core manager and
     * the view told to cancel.
     */
    public void cancelConnectWifiDisplay() {
        AppLog.debug(LOG_TAG, "cancelConnectWifiDisplay ");
        IWirelessView view = (IWirelessView)getView();
        mNeedShowVpnToast = false;
        mSelectedMotoWifiDisplay =  null;
        if (view != null) {
            MotoDesktopCoreManager.getInstance(context).cancelConnectWifiDisplay();
            view.onCancel();
        } else {
            AppLog.debug(LOG_TAG, "cancelConnectWifiDisplay view is null");
        }
    }
}
