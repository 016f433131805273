/*
 * Reads bytes from a given position, or exposes an InputStream.
 */
package com.motorola.mobiledesktop;

import java.io.InputStream;

public interface RdpFileInputStream {
    byte[] read(long position, int size);
    InputStream getInputStream();
}
