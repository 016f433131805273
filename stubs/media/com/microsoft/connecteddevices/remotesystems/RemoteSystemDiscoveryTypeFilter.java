// Stand-in for the Connected Devices SDK (Near Share), which is not served by the registry.
package com.microsoft.connecteddevices.remotesystems;

public class RemoteSystemDiscoveryTypeFilter implements RemoteSystemFilter {
    public RemoteSystemDiscoveryTypeFilter(RemoteSystemDiscoveryType type) {
    }

    @Override
    public boolean matches(RemoteSystem remoteSystem) {
        return true;
    }
}
