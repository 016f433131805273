package com.motorola.mobiledesktop.core.shadows;

import com.motorola.mobiledesktop.AndroidServerNative;
import com.motorola.mobiledesktop.manager.TcpInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Hands RdpNetworkManager's TCP figures (library "android-server") to {@link AndroidServerNative}; its other natives
 * answer "nothing" (0, false).
 */
@Implements(className = "com.motorola.mobiledesktop.manager.RdpNetworkManager", isInAndroidSdk = false)
public class ShadowRdpNetworkManager {

    @Implementation
    protected TcpInfo nativeGetTcpInfo() {
        return AndroidServerNative.getTcpInfo();
    }
}
