// Stand-in for the Connected Devices SDK (Near Share), which is not served by the registry.
package com.microsoft.connecteddevices.remotesystems;

public class RemoteSystemRemovedEventArgs {
    private final RemoteSystem remoteSystem;

    public RemoteSystemRemovedEventArgs(RemoteSystem remoteSystem) {
        this.remoteSystem = remoteSystem;
    }

    public RemoteSystem getRemoteSystem() {
        return remoteSystem;
    }
}
