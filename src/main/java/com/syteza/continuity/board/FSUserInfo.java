/*
 * Carries a user's phone number, email, name and UUID as four freely settable strings, and passes
 * them between components as a Parcelable. The parcel constructor and writeToParcel must keep the
 * same field order, since parcel strings carry no names.
 */
package com.syteza.continuity.board;

import android.os.Parcel;
import android.os.Parcelable;

public class FSUserInfo implements Parcelable {
    private String phoneNumber;
    private String userEmail;
    private String userName;
    private String userUUID;


    public FSUserInfo(String phoneNumber, String userEmail, String userName, String userUUID) {
        this.phoneNumber = phoneNumber;
        this.userEmail = userEmail;
        this.userName = userName;
        this.userUUID = userUUID;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserUUID() {
        return userUUID;
    }

    public void setUserUUID(String userUUID) {
        this.userUUID = userUUID;
    }

    /**
     * Reads phoneNumber, userEmail, userName and userUUID in exactly the order writeToParcel
     * writes them; changing one side alone would move, for example, the email into the name field.
     * Null strings come back as null.
     */
    protected FSUserInfo(Parcel in) {
        phoneNumber = in.readString();
        userEmail = in.readString();
        userName = in.readString();
        userUUID = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(phoneNumber);
        parcel.writeString(userEmail);
        parcel.writeString(userName);
        parcel.writeString(userUUID);
    }

    /**
     * The Android framework finds this static field by the name CREATOR when it rebuilds the
     * object from a parcel; newArray only allocates an empty array of the given size.
     */
    public static final Creator<FSUserInfo> CREATOR = new Creator<FSUserInfo>() {
        @Override
        public FSUserInfo createFromParcel(Parcel in) {
            return new FSUserInfo(in);
        }

        @Override
        public FSUserInfo[] newArray(int size) {
            return new FSUserInfo[size];
        }
    };

    @Override
    public String toString() {
        return "FSUserInfo{" +
                "phoneNumber='" + phoneNumber + '\'' +
                ", userEmail='" + userEmail + '\'' +
                ", userName='" + userName + '\'' +
                ", userUUID='" + userUUID + '\'' +
                '}';
    }
}
