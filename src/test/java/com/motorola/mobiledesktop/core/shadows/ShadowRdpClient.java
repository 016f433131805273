package com.motorola.mobiledesktop.core.shadows;

import org.robolectric.annotation.Implements;

/**
 * RdpClient's natives belong to the remote-desktop server library "android-server", which talks to the
 * PC; with no PC connected to the stand-in server they answer "nothing" (0, false, null).
 */
@Implements(className = "com.motorola.mobiledesktop.RdpClient", isInAndroidSdk = false)
public class ShadowRdpClient {
}
