/*
 * Caps device-name input at 248 bytes (31 * 8), counted the way Utf8ByteLengthFilter counts them.
 */
package com.motorola.mobiledesktop.desktop.settings;

public class DeviceNameFilter extends Utf8ByteLengthFilter {
    public DeviceNameFilter() {
        super(31 * 8);
    }
}
