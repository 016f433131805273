/*
 * Holds one discovered device's identity and attributes as a mutable value that can cross process
 * boundaries through Android's Parcelable. Instances are built with the full constructors, with
 * the no-argument constructor plus setters, or by CREATOR from a parcel. writeToParcel and the
 * Parcel constructor must write and read the same fields in the same order. Only the id, name,
 * flags, capabilities, type, OS type, MAC address, version and brand travel in a parcel, so a
 * rebuilt copy has idBytes null and timestamp 0.
 */
package com.motorola.bleservice.device.discovery;

import android.os.Parcel;
import android.os.Parcelable;

import ble.BleConstants;
import ble.ByteUtils;

import java.util.Arrays;
import java.util.Objects;

public class ReadyForDevice implements Parcelable {

    public static final Parcelable.Creator<ReadyForDevice> CREATOR
            = new Parcelable.Creator<ReadyForDevice>() {
        @Override
        public ReadyForDevice createFromParcel(Parcel in) {
            return new ReadyForDevice(in);
        }

        @Override
        public ReadyForDevice[] newArray(int size) {
            return new ReadyForDevice[size];
        }
    };
    private int brand;
    private int version;
    /**
     * Treated as a bit field: toString prints it in binary, so a value of 5 shows as "101".
     */
    private int capabilities;
    /**
     * Changed only through setTimestamp; it takes no part in equals, hashCode or the parcel.
     */
    private long timestamp;
    private short type;
    private short osType;
    private String macAddress;
    private String name;
    private String deviceId;
    /**
     * Raw form of the id; equals compares it by content, but hashCode and the parcel leave it out.
     */
    private byte[] idBytes;
    private boolean fileEx;
    private boolean secure;

    public ReadyForDevice(String id, byte[] idBytes, String name, boolean isSecure, int cap,
                            short type, short osType, String macAddress, int version,
                            boolean fileEx, int brand) {
        deviceId = id;
        this.idBytes = idBytes;
        this.name = name;
        secure = isSecure;
        capabilities = cap;
        this.type = type;
        this.osType = osType;
        this.macAddress = macAddress;
        this.version = version;
        this.fileEx = fileEx;
        this.brand = brand;
    }

    public ReadyForDevice() {

    }

    /**
     * Derives idBytes from id with String.getBytes(), which uses the platform default charset
     * (UTF-8 on Android), so id must not be null here.
     */
    public ReadyForDevice(String id, String name, boolean isSecure, int cap, short type,
                            short osType, String macAddress, int version, boolean fileEx,
                            int brand) {
        this(id, id.getBytes(), name, isSecure, cap, type, osType, macAddress, version,
                fileEx, brand);
    }

    /**
     * Reads in exactly the order writeToParcel writes; type and osType arrive as ints and are
     * narrowed back to short, while idBytes and timestamp keep their defaults.
     */
    protected ReadyForDevice(Parcel in) {
        deviceId = in.readString();
        name = in.readString();
        secure = (in.readByte() != 0);
        capabilities = in.readInt();
        type = (short) in.readInt();
        osType = (short) in.readInt();
        macAddress = in.readString();
        version = in.readInt();
        fileEx = in.readByte() != 0;
        brand = in.readInt();

    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getBrand() {
        return brand;
    }

    public int getCapabilities() {
        return capabilities;
    }

    public String getId() {
        return deviceId;
    }

    /**
     * Returns the stored array itself, so a caller that changes it changes this object too.
     */
    public byte[] getIdBytes() {
        return idBytes;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        ReadyForDevice other = (ReadyForDevice) obj;

        // timestamp is not compared; id equality rests on deviceId and idBytes content.
        if (secure != other.secure || capabilities != other.capabilities
                || type != other.type || osType != other.osType || version != other.version
                || fileEx != other.fileEx || brand != other.brand) {
            return false;
        }

        // Arrays.equals compares content and counts two null arrays as equal, and Objects.equals
        // handles null ids the same way.
        if (!Arrays.equals(idBytes, other.idBytes) || !Objects.equals(deviceId, other.deviceId)) {
            return false;
        }

        if (!Objects.equals(name, other.name) || !Objects.equals(macAddress, other.macAddress)) {
            return false;
        }

        return true;
    }

    public String getName() {
        return name;
    }

    public short getOsType() {
        return osType;
    }

    public short getType() {
        return type;
    }

    @Override
    public int hashCode() {

        // Hashes a subset of the fields that equals compares, leaving out idBytes, so any two
        // equal objects still get the same hash code.
        return Objects.hash(deviceId, name, secure, capabilities, type, osType, macAddress, version,
                fileEx, brand);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getVersion() {
        return version;
    }

    public boolean isFileEx() {
        return fileEx;
    }

    public boolean isSecure() {
        return secure;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{Id=");
        sb.append(deviceId);
        sb.append(", IdBytes=");
        sb.append(ByteUtils.toHexString(idBytes, ""));
        sb.append(", name=");
        sb.append(name);
        sb.append(", cap=");
        sb.append(Integer.toBinaryString(capabilities));
        sb.append(", type=");
        sb.append(type);
        sb.append(", OS=");
        sb.append(osType);
        sb.append(", mac=");
        sb.append(macAddress);
        sb.append(", V=");
        sb.append(version);
        sb.append(", time=");
        sb.append(timestamp);
        sb.append(",fileEx=");
        sb.append(fileEx);
        sb.append(", brand=");
        // Prints the brand as a name looked up from its int code rather than as the raw number.
        sb.append(BleConstants.PhoneBrandLookup.getBrandName(brand));

        sb.append("}");
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(name);
        dest.writeByte((byte) (secure ? 1 : 0));
        dest.writeInt(capabilities);
        // The short widens to int for the parcel, and the Parcel constructor casts it back, so
        // every short value survives the round trip.
        dest.writeInt(type);
        dest.writeInt(osType);
        dest.writeString(macAddress);
        dest.writeInt(version);
        dest.writeByte((byte) (fileEx ? 1 : 0));
        dest.writeInt(brand);
    }

    public void setOsType(short osType) {
        this.osType = osType;
    }

    public void setId(String id) {
        this.deviceId = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setCapabilities(int capabilities) {
        this.capabilities = capabilities;
    }

    public void setFileEx(boolean fileEx) {
        this.fileEx = fileEx;
    }

    public void setType(short type) {
        this.type = type;
    }

    public void setBrand(int brand) {
        this.brand = brand;
    }

    /**
     * Stores the array as given and leaves deviceId unchanged, so the string id and the byte id
     * can drift apart.
     */
    public void setIdBytes(byte[] idBytes) {
        this.idBytes = idBytes;
    }
}
