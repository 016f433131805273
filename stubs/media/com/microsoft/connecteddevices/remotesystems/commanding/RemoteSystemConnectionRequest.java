// Stand-in for the Connected Devices SDK (Near Share), which is not served by the registry.
package com.microsoft.connecteddevices.remotesystems.commanding;

import com.microsoft.connecteddevices.remotesystems.RemoteSystem;

public class RemoteSystemConnectionRequest {
    private final RemoteSystem remoteSystem;

    public RemoteSystemConnectionRequest(RemoteSystem remoteSystem) {
        this.remoteSystem = remoteSystem;
    }

    public RemoteSystem getRemoteSystem() {
        return remoteSystem;
    }
}
