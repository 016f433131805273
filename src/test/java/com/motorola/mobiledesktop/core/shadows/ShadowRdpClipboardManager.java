package com.motorola.mobiledesktop.core.shadows;

import com.motorola.mobiledesktop.AndroidServerNative;
import com.motorola.mobiledesktop.clipboard.IRemoteClipboardListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * RdpClipboardManager's natives (library "android-server") reach the PC's clipboard, which the stand-in
 * {@link AndroidServerNative} keeps: request ids are handed out, the phone's text goes to the PC, the PC's copied
 * files are pulled; every other call answers "nothing".
 */
@Implements(className = "com.motorola.mobiledesktop.clipboard.RdpClipboardManager", isInAndroidSdk = false)
public class ShadowRdpClipboardManager {

    @Implementation
    protected int nativeGenarateRequestId() {
        return AndroidServerNative.nextRequestId();
    }

    @Implementation
    protected void registerRemoteClipboardListener(IRemoteClipboardListener listener) {
        AndroidServerNative.setClipboardListener(listener);
    }

    @Implementation
    protected void deregisterRemoteClipboardListener() {
        AndroidServerNative.setClipboardListener(null);
    }

    @Implementation
    protected void updateLocalClipboardText(String text) {
        AndroidServerNative.sendClipboardText(text);
    }

    @Implementation
    protected boolean nativeRequestPullFileWithId(int requestId) {
        return AndroidServerNative.pullFiles(requestId);
    }
}
