// Stand-in for the Connected Devices SDK (Near Share), which is not served by the registry.
package com.microsoft.connecteddevices.remotesystems;

public class RemoteSystemStatusTypeFilter implements RemoteSystemFilter {
    private final RemoteSystemStatusType type;

    public RemoteSystemStatusTypeFilter(RemoteSystemStatusType type) {
        this.type = type;
    }

    @Override
    public boolean matches(RemoteSystem remoteSystem) {
        return type == RemoteSystemStatusType.ANY || remoteSystem.getStatus() == type;
    }
}
