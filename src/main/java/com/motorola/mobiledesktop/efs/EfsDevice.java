/*
 * Describes one redirected device by numeric type, id and name, and builds a path of the form
 * /RDP:/<TYPE>/<id> from them. The constructor rejects any type outside the five listed constants,
 * so typeName's "UNKNOWN" fallback never reaches a path built here. Instances hash by device id
 * alone.
 */
package com.motorola.mobiledesktop.efs;

import java.security.InvalidParameterException;

public class EfsDevice {
    /* device announce */
    public static final int RDPDR_DTYP_SERIAL     = 1;
    public static final int RDPDR_DTYP_PARALLEL   = 2;
    public static final int RDPDR_DTYP_PRINT      = 4;
    public static final int RDPDR_DTYP_FILESYSTEM = 8;
    public static final int RDPDR_DTYP_SMARTCARD  = 0x20;

    private int deviceType;
    private int deviceId;
    private String deviceName;
    private String devicePath;

    /**
     * Throws InvalidParameterException for any type isValidType refuses; for example, type 8 with
     * id 3 gives the path /RDP:/FILESYSTEM/3.
     */
    public EfsDevice(int type, int id, String name) {
        if (!isValidType(type)) {
            throw new InvalidParameterException();
        }
        deviceType = type;
        deviceId = id;
        deviceName = name;

        devicePath = "/RDP:/" + typeName(deviceType) + "/" + deviceId;
    }

    @Override
    public int hashCode() {
        return deviceId;
    }

    @Override
    public String toString() {
        return "EfsDevice [deviceType: " + deviceType + " deviceId: " + deviceId + " " + "deviceName: " + deviceName + "]";
    }

    private static String typeName(int type) {
        String typeName = "UNKNOWN";
        switch (type) {
            case RDPDR_DTYP_SERIAL:
                typeName = "SERIAL";
                break;
            case RDPDR_DTYP_PARALLEL:
                typeName = "PARALLEL";
                break;
            case RDPDR_DTYP_FILESYSTEM:
                typeName = "FILESYSTEM";
                break;
            case RDPDR_DTYP_PRINT:
                typeName = "PRINT";
                break;
            case RDPDR_DTYP_SMARTCARD:
                typeName = "SMARTCARD";
                break;
        }
        return typeName;
    }

    /**
     * The constants are distinct bits, but only exact matches pass, so a combined value such as 3
     * is rejected.
     */
    public static boolean isValidType(int type) {
        return type == RDPDR_DTYP_SMARTCARD ||
                type == RDPDR_DTYP_SERIAL ||
                type == RDPDR_DTYP_PARALLEL ||
                type == RDPDR_DTYP_PRINT ||
                type == RDPDR_DTYP_FILESYSTEM;
    }
}
