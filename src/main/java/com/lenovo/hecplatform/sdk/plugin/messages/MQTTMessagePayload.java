/*
 * Holds a type and a string body as a MessagePayload that can be written into a Parcel for the
 * binder calls.
 */
package com.lenovo.hecplatform.sdk.plugin.messages;

import android.os.Parcel;

/**
 * A message body relayed over the agent's MQTT connection.
 */
public class MQTTMessagePayload extends MessagePayload {
    private final String payload;

    public MQTTMessagePayload(String type, String payload) {
        super(type);
        this.payload = payload;
    }

    public String getPayload() {
        return payload;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order, type then payload, is the layout a reader must follow.
        dest.writeString(getType());
        dest.writeString(payload);
    }

    @Override
    public String toString() {
        return "MQTTMessagePayload(type=" + getType() + ", payload=" + payload + ")";
    }
}
