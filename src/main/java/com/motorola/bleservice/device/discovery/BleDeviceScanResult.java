/*
 * Carries the three device lists that a scan delivers to a client across binder. writeToParcel
 * writes the ready, file-exchange and UWB lists in that order, and the Parcel constructor reads
 * them back in the same order, so the two must change together. A null list is written as null and
 * read back as null.
 */
package com.motorola.bleservice.device.discovery;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BleDeviceScanResult implements Parcelable {

    private List<ReadyForDevice> readyDevices;
    private List<FileExAllianceDevice> fileExDevices;
    private List<UwbDevice> uwbDevices;

    /**
     * Lists are stored as given, not copied. notifyClient passes null for the slots that a scan
     * type does not fill.
     */
    public BleDeviceScanResult(List<ReadyForDevice> readyDevices, List<FileExAllianceDevice> fileExDevices, List<UwbDevice> uwbDevices) {
        this.readyDevices = readyDevices;
        this.fileExDevices = fileExDevices;
        this.uwbDevices = uwbDevices;
    }

    public List<ReadyForDevice> getReadyDevices() {
        return readyDevices;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(readyDevices);
        dest.writeTypedList(fileExDevices);
        dest.writeTypedList(uwbDevices);
    }
    public static final Creator<BleDeviceScanResult> CREATOR = new Creator<BleDeviceScanResult>() {
        @Override
        public BleDeviceScanResult createFromParcel(Parcel in) {
            return new BleDeviceScanResult(in);
        }

        @Override
        public BleDeviceScanResult[] newArray(int size) {
            return new BleDeviceScanResult[size];
        }
    };
    protected BleDeviceScanResult(Parcel in) {
        readyDevices = in.createTypedArrayList(ReadyForDevice.CREATOR);
        fileExDevices = in.createTypedArrayList(FileExAllianceDevice.CREATOR);
        uwbDevices = in.createTypedArrayList(UwbDevice.CREATOR);
    }
}
