/*
 * Starts and stops the service, and delivers incoming messages with the sender's ID and IP.
 */
package com.motorola.mobiledesktop.apis.intf;

import com.motorola.mobiledesktop.apis.cb.R4Callback;

public interface IR4Apis {
    void startR4(R4Callback cb);
    void stopR4();
    void handleReadyForMessage(String remoteDeviceId, String remoteIp, String data);
}
