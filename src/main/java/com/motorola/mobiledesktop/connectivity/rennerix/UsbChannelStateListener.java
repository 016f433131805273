package com.motorola.mobiledesktop.connectivity.rennerix;

/**
 * Listener interface which is called when the usb channel state changes.
 */
public interface UsbChannelStateListener {
    /**
     * Callback for a change of the usb channel state.
     * @param isConnected true when the channel is connected, false when it is disconnected
     */
    void onUsbChannelStateChange(boolean isConnected);
}
