// Stand-in for the Connected Devices SDK (Near Share), which is not served by the registry.
package com.microsoft.connecteddevices.remotesystems.commanding.nearshare;

import com.microsoft.connecteddevices.AsyncOperation;
import com.microsoft.connecteddevices.remotesystems.commanding.RemoteSystemConnectionRequest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Delivers a URI to the in-memory target; {@link #SENT} records "id uri" per delivery. */
public class NearShareSender {
    public static final List<String> SENT = new CopyOnWriteArrayList<>();

    public boolean isNearShareSupported(RemoteSystemConnectionRequest request) {
        return request.getRemoteSystem().isNearShareSupported();
    }

    public AsyncOperation<NearShareStatus> sendUriAsync(RemoteSystemConnectionRequest request, String uri) {
        SENT.add(request.getRemoteSystem().getId() + " " + uri);
        return AsyncOperation.completedFuture(NearShareStatus.COMPLETED);
    }
}
