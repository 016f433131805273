/*
 * Robolectric shadow for the SRtp class: each of its six instance methods forwards its arguments
 * unchanged to the static SrtpNative method of the same name and returns that result. Because the
 * targets are static, every SRtp instance shares whatever state SrtpNative keeps. The long that
 * createSession returns is the handle that callers later pass to destroySession, protect and
 * unprotect.
 */
package com.motorola.mobiledesktop.core.shadows;

import com.motorola.srtp.SrtpNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Hands com.motorola.srtp.SRtp's native calls (libsrtp) to the Java stand-in {@link SrtpNative}. */
@Implements(className = "com.motorola.srtp.SRtp", isInAndroidSdk = false)
public class ShadowSRtp {

    @Implementation
    protected int init() {
        return SrtpNative.init();
    }

    @Implementation
    protected int shutdown() {
        return SrtpNative.shutdown();
    }

    @Implementation
    protected long createSession(int ssrc, char[] key) {
        return SrtpNative.createSession(ssrc, key);
    }

    @Implementation
    protected int destroySession(long session) {
        return SrtpNative.destroySession(session);
    }

    @Implementation
    protected byte[] protect(long session, byte[] packet, int len) {
        return SrtpNative.protect(session, packet, len);
    }

    @Implementation
    protected byte[] unprotect(long session, byte[] packet, int len) {
        return SrtpNative.unprotect(session, packet, len);
    }
}
