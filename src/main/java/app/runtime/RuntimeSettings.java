/*
 * Holds process-wide settings and shared lock objects as public static fields. Other code reads
 * and writes them directly, and the fields themselves carry no synchronization. emptyStream is one
 * shared zero-length stream.
 */
package app.runtime;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class RuntimeSettings {
    public static int maxIdleConnections = 1;
    public static int timeoutSeconds = 60;
    public static long connectTimeoutSeconds = 60;
    /** Transfer threads offered to a PC in version negotiation. */
    public static int threadLimit = 1;
    public static final Object pauseLock = new Object();
    public static final Object cacheLock = new Object();
    public static final InputStream emptyStream = new ByteArrayInputStream(new byte[0]);
}
