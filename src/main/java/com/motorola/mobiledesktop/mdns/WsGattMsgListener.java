/*
 * Receives a peer's text or binary WebSocket messages, tagged with the peer's host.
 */
package com.motorola.mobiledesktop.mdns;

public interface WsGattMsgListener {
    void onMessage(String host, String text);
    void onMessage(String host, byte[] datas);
}
