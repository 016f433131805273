// Stand-in for the Connected Devices SDK (Near Share), which is not served by the registry.
package com.microsoft.connecteddevices;

public class ConnectedDevicesAccount {
    private static final ConnectedDevicesAccount ANONYMOUS = new ConnectedDevicesAccount();

    public static ConnectedDevicesAccount getAnonymousAccount() {
        return ANONYMOUS;
    }
}
