/*
 * Callbacks through which the wireless display screen learns of connection progress (connecting,
 * connected, error, cancel, disconnect). They also deliver saved, nearby and full device lists,
 * removal requests, and requests to show location-off, no-device and unavailable messages.
 */
package com.motorola.mobiledesktop.desktop.display.wireless;

import com.motorola.mobiledesktop.core.bean.MotoWifiDisplay;
import com.motorola.mobiledesktop.desktop.main.interfaces.IView;

import java.util.List;

public interface IWirelessView extends IView {
    void onCancel();
    void onConnectError();
    void onConnected(String client);
    void onConnecting(MotoWifiDisplay motoWifiDisplay);
    void onDatasetChanged(List<MotoWifiDisplay> savedDevices, List<MotoWifiDisplay> nearbyDevices, List<MotoWifiDisplay> allDevices);
    void onDisconnected();
    void onHideView(boolean hide);
    void onRefreshDevices(List<MotoWifiDisplay> savedDevices, List<MotoWifiDisplay> nearbyDevices, List<MotoWifiDisplay> allDevices);
    void onRemoveDisplay(MotoWifiDisplay motoWifiDisplay);
    void onShowLocationOffDialog();
    void onShowNoDeviceFoundTv();
    void onShowUnavailableDialog(int resId);

    /**
     * Overloads onConnected(String); this variant receives the display object instead of a client
     * name.
     */
    void onConnected(MotoWifiDisplay display);
}
