/*
 * Writes bytes at a given position, or exposes an OutputStream.
 */
package com.motorola.mobiledesktop;

import java.io.OutputStream;

public interface RdpFileOutputStream {
    int write(long position, int size, byte[] buffer);
    OutputStream getOutputStream();
}
