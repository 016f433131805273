// Stand-in for the Connected Devices SDK (Near Share), which is not served by the registry.
package com.microsoft.connecteddevices.remotesystems;

public class RemoteSystemAddedEventArgs {
    private final RemoteSystem remoteSystem;

    public RemoteSystemAddedEventArgs(RemoteSystem remoteSystem) {
        this.remoteSystem = remoteSystem;
    }

    public RemoteSystem getRemoteSystem() {
        return remoteSystem;
    }
}
