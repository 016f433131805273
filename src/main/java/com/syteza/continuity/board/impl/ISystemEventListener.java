/*
 * One handler per system event kind: login failure and success, network connection failure,
 * topography update, and transport connect and disconnect. Each handler receives the event's topic
 * and its data.
 */
package com.syteza.continuity.board.impl;

import com.lenovo.hecplatform.sdk.app.messages.SystemEventData;

public interface ISystemEventListener {
    void handleLoginFailedEvent(String topic, SystemEventData data);

    void handleLoginSuccessfullyEvent(String topic, SystemEventData data);

    void handleNetworkConnectionFailedEvent(String topic, SystemEventData data);

    void handleTopographyUpdatedEvent(String topic, SystemEventData data);

    void handleTransportConnectedEvent(String topic, SystemEventData data);

    void handleTransportDisconnectedEvent(String topic, SystemEventData data);
}
