package com.motorola.mobiledesktop.connectivity.rennerix;

/**
 * Receives raw data read from the usb channel; it is registered through
 * UsbChannelProvider.observeInput.
 */
public interface UsbInputListener {
    /**
     * This method will be called when data incomes.
     * @param buffer data
     * @param length length of data
     */
    void onUsbInput(byte[] buffer, int length);
}
