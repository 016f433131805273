// Stand-in for the Connected Devices SDK (Near Share), which is not served by the registry.
package com.microsoft.connecteddevices.remotesystems;

public class RemoteSystemApp {
    private final boolean availableBySpatialProximity;

    public RemoteSystemApp(boolean availableBySpatialProximity) {
        this.availableBySpatialProximity = availableBySpatialProximity;
    }

    public boolean getIsAvailableBySpatialProximity() {
        return availableBySpatialProximity;
    }
}
