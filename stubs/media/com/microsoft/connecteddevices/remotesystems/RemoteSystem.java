// Stand-in for the Connected Devices SDK (Near Share), which is not served by the registry.
package com.microsoft.connecteddevices.remotesystems;

import java.util.List;

/** A discovered device; made by whoever announces it to the watcher stand-in. */
public class RemoteSystem {
    private final String id;
    private final String displayName;
    private final String kind;
    private final RemoteSystemStatusType status;
    private final List<RemoteSystemApp> apps;
    private final boolean nearShareSupported;

    public RemoteSystem(String id, String displayName, String kind, RemoteSystemStatusType status,
                        List<RemoteSystemApp> apps, boolean nearShareSupported) {
        this.id = id;
        this.displayName = displayName;
        this.kind = kind;
        this.status = status;
        this.apps = apps;
        this.nearShareSupported = nearShareSupported;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getKind() {
        return kind;
    }

    public RemoteSystemStatusType getStatus() {
        return status;
    }

    public List<RemoteSystemApp> getApps() {
        return apps;
    }

    public boolean isNearShareSupported() {
        return nearShareSupported;
    }
}
