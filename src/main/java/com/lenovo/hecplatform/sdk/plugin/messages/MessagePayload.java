package com.lenovo.hecplatform.sdk.plugin.messages;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Body of a plugin-to-plugin message; the type names the transport ("mqtt"). On the wire every
 * payload is an MQTTMessagePayload: type, then payload.
 */
public abstract class MessagePayload implements Parcelable {
    private final String type;

    protected MessagePayload(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MessagePayload> CREATOR = new Creator<MessagePayload>() {
        @Override
        public MessagePayload createFromParcel(Parcel in) {
            return new MQTTMessagePayload(in.readString(), in.readString());
        }

        @Override
        public MessagePayload[] newArray(int size) {
            return new MessagePayload[size];
        }
    };
}
