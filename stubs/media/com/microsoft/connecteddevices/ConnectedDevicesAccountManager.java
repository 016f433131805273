// Stand-in for the Connected Devices SDK (Near Share), which is not served by the registry.
package com.microsoft.connecteddevices;

import java.util.ArrayList;
import java.util.List;

/** Keeps added accounts in memory; the anonymous account needs no token. */
public class ConnectedDevicesAccountManager {
    private final Event<ConnectedDevicesAccountManager, ConnectedDevicesAccessTokenRequestedEventArgs> tokenRequested = new Event<>();
    private final Event<ConnectedDevicesAccountManager, ConnectedDevicesAccessTokenInvalidatedEventArgs> tokenInvalidated = new Event<>();
    private final List<ConnectedDevicesAccount> accounts = new ArrayList<>();

    public Event<ConnectedDevicesAccountManager, ConnectedDevicesAccessTokenRequestedEventArgs> accessTokenRequested() {
        return tokenRequested;
    }

    public Event<ConnectedDevicesAccountManager, ConnectedDevicesAccessTokenInvalidatedEventArgs> accessTokenInvalidated() {
        return tokenInvalidated;
    }

    public AsyncOperation<ConnectedDevicesAddAccountResult> addAccountAsync(ConnectedDevicesAccount account) {
        accounts.add(account);
        return AsyncOperation.completedFuture(new ConnectedDevicesAddAccountResult());
    }
}
