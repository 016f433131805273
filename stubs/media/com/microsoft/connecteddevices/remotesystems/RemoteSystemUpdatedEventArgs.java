// Stand-in for the Connected Devices SDK (Near Share), which is not served by the registry.
package com.microsoft.connecteddevices.remotesystems;

public class RemoteSystemUpdatedEventArgs {
    private final RemoteSystem remoteSystem;

    public RemoteSystemUpdatedEventArgs(RemoteSystem remoteSystem) {
        this.remoteSystem = remoteSystem;
    }

    public RemoteSystem getRemoteSystem() {
        return remoteSystem;
    }
}
