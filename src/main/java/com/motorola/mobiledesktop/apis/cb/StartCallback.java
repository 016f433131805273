/*
 * Receives handshake messages that R4Apis forwards during an app-stream start.
 */
package com.motorola.mobiledesktop.apis.cb;

public interface StartCallback {
    void onHandShake(String fsDeviceId, String msg);
}
