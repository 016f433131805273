/*
 * Holds the address of an outgoing plugin message as three immutable strings and carries it
 * between processes as a Parcelable. writeToParcel writes type, deviceId and pluginId in that
 * order. CREATOR rebuilds the object from three readString calls, which Java evaluates left to
 * right. Both sides must keep the same order, or the fields come back swapped without any error.
 * Null strings come back as null.
 */
package com.lenovo.hecplatform.sdk.plugin.messages;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a plugin message goes: transport type, remote device and remote plugin.
 */
public class MessageDestination implements Parcelable {
    private final String type;
    private final String deviceId;
    private final String pluginId;

    public MessageDestination(String type, String deviceId, String pluginId) {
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
        // Returns 0 because none of the written values is a file descriptor.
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
        return "MessageDestination(type=" + type + ", deviceId=" + deviceId + ", pluginId=" + pluginId + ")";
    }

    public static final Creator<MessageDestination> CREATOR = new Creator<MessageDestination>() {
        @Override
        public MessageDestination createFromParcel(Parcel in) {
            return new MessageDestination(in.readString(), in.readString(), in.readString());
        }

        @Override
        public MessageDestination[] newArray(int size) {
            return new MessageDestination[size];
        }
    };
}
