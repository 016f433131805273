/*
 * Wraps a raw device code, resolving its display name and type code once at construction through
 * BleDeviceUtils; the getters return those stored values.
 */
package device;

import app.ble.BleDeviceUtils;

public class DeviceInfo {
    private int code;
    private String name;
    private int type;

    public DeviceInfo(int code) {
        this.code = code;
        name = BleDeviceUtils.getDeviceTypeName(code);
        type = BleDeviceUtils.getDeviceTypeCode(code);
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
