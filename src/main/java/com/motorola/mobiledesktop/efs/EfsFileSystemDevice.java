/*
 * An EfsDevice fixed to the file-system type, built from an id and a name.
 */
package com.motorola.mobiledesktop.efs;

public class EfsFileSystemDevice extends EfsDevice {
    public EfsFileSystemDevice(int deviceId, String deviceName) {
        super(EfsDevice.RDPDR_DTYP_FILESYSTEM, deviceId, deviceName);
    }
}
