/*
 * Host listener for app-stream requests, starts, failures with a reason code, and stops.
 */
package com.motorola.mobiledesktop.apis.cb;

public interface AppStreamCallback {
    void onRequest(String fsDeviceId, String pkg, int userId);
    void onStarted(String fsDeviceId, String pkg);
    void onFailure(String fsDeviceId, String pkg, int reason);
    void onStopped(String fsDeviceId, String pkg);
}
