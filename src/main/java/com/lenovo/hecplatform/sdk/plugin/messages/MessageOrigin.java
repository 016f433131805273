/*
 * Holds the sender of an incoming plugin message as three immutable strings, parcelled in the same
 * layout as the destination type. type, deviceId and pluginId are written in that order, and
 * CREATOR reads them back in that order as left-to-right constructor arguments, so reordering
 * either side swaps fields silently. The screen-share service takes deviceId and pluginId from it
 * to address its replies and session.
 */
package com.lenovo.hecplatform.sdk.plugin.messages;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where an incoming plugin message came from: transport type, remote device and remote plugin.
 */
public class MessageOrigin implements Parcelable {
    private final String type;
    private final String deviceId;
    private final String pluginId;

    public MessageOrigin(String type, String deviceId, String pluginId) {
        this.type = type;
        this.deviceId = deviceId;
        this.pluginId = pluginId;
    }

    public String getType() {
        return type;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPluginId() {
        return pluginId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing in the parcel is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(deviceId);
        dest.writeString(pluginId);
    }

    @Override
    public String toString() {
        return "MessageOrigin(type=" + type + ", deviceId=" + deviceId + ", pluginId=" + pluginId + ")";
    }

    public static final Creator<MessageOrigin> CREATOR = new Creator<MessageOrigin>() {
        @Override
        public MessageOrigin createFromParcel(Parcel in) {
            return new MessageOrigin(in.readString(), in.readString(), in.readString());
        }

        @Override
        public MessageOrigin[] newArray(int size) {
            return new MessageOrigin[size];
        }
    };
}
