/*
 * Robolectric shadow for the static methods of RdpServerManager, where each call is forwarded one
 * to one to AndroidServerNative. Tests can therefore start and stop the server, authorise and
 * disconnect a client, or read what the app pushed to it, all through that one class.
 */
package com.motorola.mobiledesktop.core.shadows;

import com.motorola.mobiledesktop.AndroidServerNative;
import com.motorola.mobiledesktop.IServerResponse;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Hands RdpServerManager's native calls (library "android-server") to the Java stand-in
 * {@link AndroidServerNative}; its System.loadLibrary is a no-op once Robolectric instruments it.
 */
@Implements(className = "com.motorola.mobiledesktop.RdpServerManager", isInAndroidSdk = false)
public class ShadowRdpServerManager {

    @Implementation
    protected static void initJniEnv(String env) {
        AndroidServerNative.initJniEnv(env);
    }

    @Implementation
    protected static void setServerResponse(IServerResponse response) {
        AndroidServerNative.setServerResponse(response);
    }

    @Implementation
    protected static void disconnectClient() {
        AndroidServerNative.disconnectClient();
    }

    @Implementation
    protected static void runServer(String[] ips) {
        AndroidServerNative.runServer(ips);
    }

    @Implementation
    protected static void nativeStopServer() {
        AndroidServerNative.stopServer();
    }

    @Implementation
    protected static void onAuthorized() {
        AndroidServerNative.onAuthorized();
    }

    @Implementation
    protected static String getClientIp() {
        return AndroidServerNative.getClientIp();
    }

    @Implementation
    protected static void nativeSetDisplayId(int displayId) {
        AndroidServerNative.setDisplayId(displayId);
    }

    @Implementation
    protected static void resizeClientDesktop(int width, int height, float density, int densityDpi, int orientation) {
        // density is not passed on; only width, height, densityDpi and orientation reach
        // AndroidServerNative.
        AndroidServerNative.resizeClientDesktop(width, height, densityDpi, orientation);
    }

    @Implementation
    protected static void updateClientByByteViaH264(byte[] data) {
        // The whole H.264 byte array is handed over as is.
        AndroidServerNative.video(data);
    }

    @Implementation
    protected static void updateAudioData(byte[] data, int len) {
        // Only the length goes on, so a call with len 512 records 512 and not the bytes
        // themselves.
        AndroidServerNative.audio(len);
    }
}
