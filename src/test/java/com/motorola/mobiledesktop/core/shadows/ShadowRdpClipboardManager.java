package com.motorola.mobiledesktop.core.shadows;

import com.motorola.mobiledesktop.AndroidServerNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * RdpClipboardManager's natives (library "android-server") reach the PC's clipboard, and no PC is
 * connected to the stand-in server: request ids are handed out, every other call answers "nothing".
 */
@Implements(className = "com.motorola.mobiledesktop.clipboard.RdpClipboardManager", isInAndroidSdk = false)
public class ShadowRdpClipboardManager {

    @Implementation
    protected int nativeGenarateRequestId() {
        return AndroidServerNative.nextRequestId();
    }
}
