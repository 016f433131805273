// Stand-in for the Connected Devices SDK (Near Share), which is not served by the registry.
package com.microsoft.connecteddevices.remotesystems;

public class RemoteSystemWatcherErrorOccurredEventArgs {
    private final RemoteSystem remoteSystem;
    private final String error;

    public RemoteSystemWatcherErrorOccurredEventArgs(RemoteSystem remoteSystem, String error) {
        this.remoteSystem = remoteSystem;
        this.error = error;
    }

    public RemoteSystem getRemoteSystem() {
        return remoteSystem;
    }

    public String getError() {
        return error;
    }
}
