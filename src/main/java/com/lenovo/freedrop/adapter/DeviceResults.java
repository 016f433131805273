/*
 * Holds one discovered device as a list row. The constructor copies the identity, network,
 * platform and online fields from a DeviceDiscoveryResult. The other fields are row state that
 * DevicesListAdapter reads and writes while binding: a status code, a chosen flag, and a current
 * and previous transfer progress that together let the progress bar animate between updates.
 */
package com.lenovo.freedrop.adapter;

import com.lenovo.hecplatform.sdk.app.types.DeviceDiscoveryResult;
import com.lenovo.hecplatform.sdk.app.types.NetworkEntry;
import com.lenovo.hecplatform.sdk.app.types.Platform;
import com.lenovo.hecplatform.sdk.app.types.TPPluginEntry;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class DeviceResults {
    /**
     * Package-private, so the adapter in this package reads deviceId, deviceName and platform
     * directly instead of through getters.
     */
    String deviceId;
    String deviceName;
    List<NetworkEntry> networkInformation;
    Date lastTimeOnline;
    Boolean online;
    Platform platform;
    List<TPPluginEntry> plugins;
    String os;
    List<UUID> providedFunctionality;
    Boolean currentDevice;

    /**
     * Starts at 0, which the adapter treats as its pending code, so DevicesListAdapter sets its
     * idle code (-1) right after construction.
     */
    private int mDeviceStatus;
    private boolean mIsChosen;

    private int mCurrentProgress;
    /**
     * Progress shown at the last bind. The adapter animates from this value to mCurrentProgress,
     * then stores -1 here once the transfer ends or the row goes idle.
     */
    private int mOldProgress;


    public String getDeviceName() {
        return deviceName;
    }

    public DeviceResults(DeviceDiscoveryResult results) {
        deviceId = results.getDeviceId();
        deviceName = results.getDeviceName();
        networkInformation = results.getNetworkInformation();
        lastTimeOnline = results.getLastTimeOnline();
        online = results.getOnline();
        platform = results.getPlatform();
        os = results.getOs();
        currentDevice = results.getCurrentDevice();
    }

    public String getDeviceId() {
        return deviceId;
    }


    public boolean isChosen() {
        return mIsChosen;
    }

    public void setIsChosen(boolean isChosen) {
        this.mIsChosen = isChosen;
    }

    public int getDeviceStatus() {
        return mDeviceStatus;
    }

    public void setDeviceStatus(int status) {
        this.mDeviceStatus = status;
    }

    public int getOldProgress() {
        return mOldProgress;
    }

    public void setOldProgress(int oldProgress) {
        this.mOldProgress = oldProgress;
    }

    public int getCurrentProgress() {
        return mCurrentProgress;
    }

    public void setCurrentProgress(int currentProgress) {
        this.mCurrentProgress = currentProgress;
    }
}
