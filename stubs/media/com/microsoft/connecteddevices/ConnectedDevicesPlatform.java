// Stand-in for the Connected Devices SDK (Near Share), which is not served by the registry.
package com.microsoft.connecteddevices;

import android.content.Context;

public class ConnectedDevicesPlatform {
    private final ConnectedDevicesAccountManager accountManager = new ConnectedDevicesAccountManager();
    private final ConnectedDevicesNotificationRegistrationManager registrationManager = new ConnectedDevicesNotificationRegistrationManager();

    public ConnectedDevicesPlatform(Context context) {
    }

    public void start() {

    }

    public ConnectedDevicesAccountManager getAccountManager() {
        return accountManager;
    }

    public ConnectedDevicesNotificationRegistrationManager getNotificationRegistrationManager() {
        return registrationManager;
    }
}
