package com.motorola.mobiledesktop.connectivity.rennerix;

/**
 * Reads from and writes to the usb channel.
 */
public interface UsbChannelProvider {

    /**
     * Check the use version of the usb channel provider.
     *
     * @return use version.
     */
    int getUseVersion();

    /**
     * Add a listener to the usb channel, so it will receive the messages from the usb channel.
     *
     * @param listener the usb message listener that could listen the message from the usb channel.
     */
    void observeInput(UsbInputListener listener);

    /**
     * Write message to the usb channel.
     *
     * @param buffer the message need write.
     * @param length the size of the message.
     * @return State of this write operation.
     */
    boolean write(byte[] buffer, int length);
}
