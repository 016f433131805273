package com.motorola.mobiledesktop.core.shadows;

import com.motorola.mobiledesktop.AndroidServerNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Hands RdpClient's natives (library "android-server") to {@link AndroidServerNative}: a client handle answers the
 * connected PC's name, address, user and password.
 */
@Implements(className = "com.motorola.mobiledesktop.RdpClient", isInAndroidSdk = false)
public class ShadowRdpClient {

    @Implementation
    protected String nativeGetUserName(long handle) {
        return AndroidServerNative.getUserName(handle);
    }

    @Implementation
    protected String nativeGetPassword(long handle) {
        return AndroidServerNative.getPassword(handle);
    }

    @Implementation
    protected String nativeGetClientName(long handle) {
        return AndroidServerNative.getClientName(handle);
    }

    @Implementation
    protected String nativeGetClientIp(long handle) {
        return AndroidServerNative.getClientIp(handle);
    }
}
