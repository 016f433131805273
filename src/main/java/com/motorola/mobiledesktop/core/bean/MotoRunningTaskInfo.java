/*
 * Carries one running task's ids, density and package name across Binder. The parcel constructor
 * reads the five ints and then the string in exactly the order writeToParcel writes them. A
 * default-constructed instance has zero ids and a null package.
 */
package com.motorola.mobiledesktop.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A task running on one of the core's virtual displays.
 */
public class MotoRunningTaskInfo implements Parcelable {
    public int taskId;
    public int userId;
    public int displayId;
    public int sessionId;
    public int density;
    public String packageName;

    public MotoRunningTaskInfo() {
    }

    protected MotoRunningTaskInfo(Parcel in) {
        taskId = in.readInt();
        userId = in.readInt();
        displayId = in.readInt();
        sessionId = in.readInt();
        // density is an int here, not a float as in MotoDisplayMode, so it is written and read
        // with readInt.
        density = in.readInt();
        packageName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(taskId);
        dest.writeInt(userId);
        dest.writeInt(displayId);
        dest.writeInt(sessionId);
        dest.writeInt(density);
        dest.writeString(packageName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MotoRunningTaskInfo> CREATOR = new Creator<MotoRunningTaskInfo>() {
        @Override
        public MotoRunningTaskInfo createFromParcel(Parcel in) {
            return new MotoRunningTaskInfo(in);
        }

        @Override
        public MotoRunningTaskInfo[] newArray(int size) {
            return new MotoRunningTaskInfo[size];
        }
    };

    @Override
    public String toString() {
        // density is left out of the text, so two tasks that differ only in density log
        // identically.
        return "MotoRunningTaskInfo{" + packageName + ", task=" + taskId + ", user=" + userId
                + ", display=" + displayId + ", session=" + sessionId + '}';
    }
}
