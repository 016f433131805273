/*
 * Callbacks for a remote client's service lifecycle: started, stopped, connected, or failed with a
 * code and message.
 */
package com.motorola.mobiledesktop.service;

import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;

public interface IServiceStatusListener {
    void onStart(RemoteClient client);

    void onStop(RemoteClient client);

    void onConnect(RemoteClient client);

    void onFailure(RemoteClient client, int code, String message);
}
