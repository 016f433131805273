/*
 * Defines the contract for one transport: subclasses send strings or bytes and report each outcome
 * through OnSendListener. They also get an optional disconnect hook and a shared ChannelListener
 * for incoming data and send errors.
 */
package com.motorola.mobiledesktop.connectivity.channel;

import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;

public abstract class R4BaseChannel {
    /**
     * Set through setChannelListener and possibly null, so subclasses check it before each call.
     */
    protected ChannelListener listener;

    public abstract void sendString(RemoteClient client, String data, boolean closeChannel, OnSendListener sendListener);

    public abstract void sendBytes(RemoteClient client, byte[] data, boolean closeChannel, OnSendListener sendListener);

    public void setChannelListener(ChannelListener listener) {
        this.listener = listener;
    }

    public void disconnect(RemoteClient client) {
        // nothing to release by default
    }

    public interface OnSendListener {
        void onSend(int channel, boolean success);
    }

    public interface ChannelListener {
        void onMessage(int channel, String data, String from, boolean isSecure);

        void onSendResult(RemoteClient client, String data, boolean success, int errorCode, String errorMsg);
    }
}
