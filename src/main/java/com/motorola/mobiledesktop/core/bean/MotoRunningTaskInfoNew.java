/*
 * Carries a running or recent task's ids, active flag and package name across Binder. Both parcel
 * methods use the order taskId, userId, displayId, isActive, packageName.
 */
package com.motorola.mobiledesktop.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A running or recent task as the core lists it.
 */
public class MotoRunningTaskInfoNew implements Parcelable {
    public int taskId;
    public int userId;
    public int displayId;
    public boolean isActive;
    public String packageName;

    public MotoRunningTaskInfoNew() {
    }

    protected MotoRunningTaskInfoNew(Parcel in) {
        taskId = in.readInt();
        userId = in.readInt();
        displayId = in.readInt();
        // The flag travels as an int, and any nonzero value reads as true.
        isActive = in.readInt() != 0;
        packageName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(taskId);
        dest.writeInt(userId);
        dest.writeInt(displayId);
        // Writes exactly 1 or 0 so that the read side's != 0 test restores the flag.
        dest.writeInt(isActive ? 1 : 0);
        dest.writeString(packageName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MotoRunningTaskInfoNew> CREATOR = new Creator<MotoRunningTaskInfoNew>() {
        @Override
        public MotoRunningTaskInfoNew createFromParcel(Parcel in) {
            return new MotoRunningTaskInfoNew(in);
        }

        @Override
        public MotoRunningTaskInfoNew[] newArray(int size) {
            return new MotoRunningTaskInfoNew[size];
        }
    };

    @Override
    public String toString() {
        return "MotoRunningTaskInfoNew{" + packageName + ", task=" + taskId + ", user=" + userId
                + ", display=" + displayId + ", active=" + isActive + '}';
    }
}
