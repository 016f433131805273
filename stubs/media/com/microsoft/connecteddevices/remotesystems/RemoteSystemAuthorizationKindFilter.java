// Stand-in for the Connected Devices SDK (Near Share), which is not served by the registry.
package com.microsoft.connecteddevices.remotesystems;

public class RemoteSystemAuthorizationKindFilter implements RemoteSystemFilter {
    public RemoteSystemAuthorizationKindFilter(RemoteSystemAuthorizationKind kind) {
    }

    @Override
    public boolean matches(RemoteSystem remoteSystem) {
        return true;
    }
}
