/*
 * Watches Wi-Fi and connectivity broadcasts for the whole process and tells one registered
 * listener when the network state changes. A lazily created shared instance holds the application
 * context. Registering a listener installs a single broadcast receiver, and unregistering removes
 * it. release tears both down and drops the instance, so the next getInstance builds a fresh one.
 * Separately, syncNetWorkInfoToPanel stores the current network type, name and share flag in
 * mSyncNetWorkInfo, and isNetWorkInfoChanged compares that stored snapshot with the live state.
 */
package com.syteza.continuity.board.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.syteza.continuity.board.utils.NetWorkUtils;

public class SelfDeviceStatusHelper {
    private static final String TAG = "SelfDeviceStatusHelper";
    private static SelfDeviceStatusHelper mInstance;
    private Context mContext;
    /**
     * Holds at most one listener. Registering another replaces it while the same receiver stays in
     * place.
     */
    private LocalDeviceStatueListener mLocalDeviceStatueListener;
    private NetWorkStateChangedReceiver networkStateChangedReceiver;
    /**
     * Last snapshot written by syncNetWorkInfoToPanel. It is null until the first sync, and while
     * it is null isNetWorkInfoChanged reports a change.
     */
    private NetWorkInfo mSyncNetWorkInfo;

    public interface LocalDeviceStatueListener {
        void onWifiStatueUpdate();
    }

    /**
     * The context from the first call decides which application context is kept. Later calls
     * ignore their argument until release clears the instance.
     */
    public static SelfDeviceStatusHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SelfDeviceStatusHelper(context);
        }
        return mInstance;
    }

    /**
     * When no instance exists, this only clears the already-null field.
     */
    public static void release() {
        SelfDeviceStatusHelper selfDeviceStatusHelper = mInstance;
        if (selfDeviceStatusHelper != null) {
            selfDeviceStatusHelper.releaseInternal();
        }
        mInstance = null;
    }

    private SelfDeviceStatusHelper(Context context) {
        // Keeping the application context rather than the caller's keeps the long-lived instance
        // from holding on to an activity.
        this.mContext = context.getApplicationContext();
    }

    public void registerLocalDeviceStatueListener(LocalDeviceStatueListener listener) {
        this.mLocalDeviceStatueListener = listener;
        // Registering again with a new listener keeps the existing receiver, because
        // registerNetWorkStateChangedReceiver returns early when one exists.
        registerNetWorkStateChangedReceiver();
    }

    public void unregisterLocalDeviceStatueListener() {
        unregisterNetWorkStateChangedReceiver();
        this.mLocalDeviceStatueListener = null;
    }

    private void registerNetWorkStateChangedReceiver() {
        // This guard keeps the receiver registered at most once, so repeated registration calls do
        // not stack receivers.
        if (this.networkStateChangedReceiver != null) {
            return;
        }
        this.networkStateChangedReceiver = new NetWorkStateChangedReceiver();
        IntentFilter filter = getNetWorkStateFilter();
        this.mContext.registerReceiver(this.networkStateChangedReceiver, filter);
    }

    private void unregisterNetWorkStateChangedReceiver() {
        Context context;
        // Both fields are checked, so a call after release (null context) or a second call in a
        // row does nothing. Clearing the field lets a later register create a new receiver.
        if (this.networkStateChangedReceiver != null && (context = this.mContext) != null) {
            context.unregisterReceiver(this.networkStateChangedReceiver);
            this.networkStateChangedReceiver = null;
        }
    }

    private void releaseInternal() {
        unregisterLocalDeviceStatueListener();
        this.mContext = null;
    }

    private IntentFilter getNetWorkStateFilter() {
        IntentFilter filter = new IntentFilter();
        // Signal-strength broadcasts are delivered as well, but onReceive passes only the other
        // three actions on to the listener.
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return filter;
    }

    /**
     * Returns false once released (no context) and true before the first sync. Otherwise it
     * compares the live type and name with the snapshot. Example: a snapshot of Wi-Fi "Home"
     * against Wi-Fi "HOME" is no change, because names compare case-insensitively. A switch to
     * mobile data is a change because the type differs.
     */
    private boolean isNetWorkInfoChanged() {
        String netWorkName;
        Context context = this.mContext;
        if (context == null) {
            return false;
        }
        if (this.mSyncNetWorkInfo == null) {
            return true;
        }
        int netWorkType = NetWorkUtils.getNetworkType(context);
        // Wi-Fi is named by its SSID. Every other type, including no network, is named by the
        // operator name.
        if (netWorkType == NetWorkUtils.NETWORK_WIFI) {
            netWorkName = NetWorkUtils.getWifiSSID(this.mContext);
        } else {
            netWorkName = NetWorkUtils.getOperatorName(this.mContext);
        }
        return this.mSyncNetWorkInfo.getNetWorkType() != netWorkType || !this.mSyncNetWorkInfo.getNetWorkName().equalsIgnoreCase(netWorkName);
    }

    private void syncNetWorkInfoToPanel() {
        String netWorkName;
        boolean isCanShare;
        int netWorkType = NetWorkUtils.getNetworkType(this.mContext);
        // Wi-Fi takes the SSID and asks whether it can be shared. Each mobile generation takes the
        // operator name and is marked shareable. Any other type is shown as "--" and is also
        // shareable.
        switch (netWorkType) {
            case NetWorkUtils.NETWORK_WIFI:
                netWorkName = NetWorkUtils.getWifiSSID(this.mContext);
                isCanShare = NetWorkUtils.isWifiCanShare(this.mContext);
                break;
            case NetWorkUtils.NETWORK_2G:
            case NetWorkUtils.NETWORK_3G:
            case NetWorkUtils.NETWORK_4G:
            case NetWorkUtils.NETWORK_5G:
            case NetWorkUtils.NETWORK_MOBILE:
                netWorkName = NetWorkUtils.getOperatorName(this.mContext);
                isCanShare = true;
                break;
            default:
                netWorkName = "--";
                isCanShare = true;
                break;
        }
        // A null or empty name turns the type into NETWORK_NONE. For example, Wi-Fi with no
        // readable SSID is stored as no network, keeping the empty name.
        if (TextUtils.isEmpty(netWorkName)) {
            netWorkType = NetWorkUtils.NETWORK_NONE;
        }
        this.mSyncNetWorkInfo = new NetWorkInfo(netWorkType, netWorkName, isCanShare);
        LocalDeviceStatueListener localDeviceStatueListener = this.mLocalDeviceStatueListener;
        if (localDeviceStatueListener != null) {
            localDeviceStatueListener.onWifiStatueUpdate();
        }
    }

    /**
     * Mutable holder for one network snapshot: the type code, the display name and whether it can
     * be shared.
     */
    public static class NetWorkInfo {
        private static final String KEY_CAN_SHARE = "isCanShare";
        private static final String KEY_NAME = "netWorkName";
        private static final String KEY_TYPE = "netWorkType";
        private static final String TAG = "NetWorkInfo";
        private boolean isCanShare;
        private String netWorkName;
        private int netWorkType;

        public NetWorkInfo(int netWorkType, String netWorkName, boolean isCanShare) {
            this.netWorkType = netWorkType;
            this.netWorkName = netWorkName;
            this.isCanShare = isCanShare;
        }

        public int getNetWorkType() {
            return this.netWorkType;
        }

        public void setNetWorkType(int netWorkType) {
            this.netWorkType = netWorkType;
        }

        public String getNetWorkName() {
            return this.netWorkName;
        }

        public void setNetWorkName(String netWorkName) {
            this.netWorkName = netWorkName;
        }

        public boolean isCanShare() {
            return this.isCanShare;
        }

        public void setCanShare(boolean canShare) {
            this.isCanShare = canShare;
        }
    }

    private class NetWorkStateChangedReceiver extends BroadcastReceiver {
        private NetWorkStateChangedReceiver() {
        }

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only these three actions reach the listener. The listener is read from the outer
            // helper when the broadcast arrives, so nothing is called after unregister clears it.
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION) || action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) || action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (SelfDeviceStatusHelper.this.mLocalDeviceStatueListener != null) {
                    SelfDeviceStatusHelper.this.mLocalDeviceStatueListener.onWifiStatueUpdate();
                }
            }
        }
    }
}
