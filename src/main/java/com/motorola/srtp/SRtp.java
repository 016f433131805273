/*
 * Declares native calls backed by the srtp library, loaded at class initialization; createSession
 * returns the long handle the per-session calls take.
 */
package com.motorola.srtp;

public class SRtp {
    public native long createSession(int i, char[] cArr);

    public native int destroySession(long j);

    public native int init();

    public native byte[] protect(long j, byte[] bArr, int i);

    public native int shutdown();

    public native byte[] unprotect(long j, byte[] bArr, int i);

    static {
        System.loadLibrary("srtp");
    }
}
