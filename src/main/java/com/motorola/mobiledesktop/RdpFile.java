/*
 * A file that opens a positional input or output stream.
 */
package com.motorola.mobiledesktop;

public interface RdpFile {
    RdpFileInputStream openInputStream();
    RdpFileOutputStream openOutputStream();
}
