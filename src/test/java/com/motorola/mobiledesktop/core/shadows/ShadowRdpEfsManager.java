package com.motorola.mobiledesktop.core.shadows;

import org.robolectric.annotation.Implements;

/**
 * RdpEfsManager's natives belong to the remote-desktop server library "android-server", which talks to the
 * PC; with no PC connected to the stand-in server they answer "nothing" (0, false, null).
 */
@Implements(className = "com.motorola.mobiledesktop.efs.RdpEfsManager", isInAndroidSdk = false)
public class ShadowRdpEfsManager {
}
