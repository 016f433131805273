/*
 * Snapshots external storage space and a device display name when constructed; the fields do not
 * update afterwards.
 */
package com.motorola.clouddrive.server.data;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;

public class DiskInfo {
    private int attributes;
    private long freeBytesAvailable;
    private String diskName;
    private long totalBytes;
    private long totalFreeBytes;

    public DiskInfo(Context context) {
        File sdcardDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        this.totalBytes = sdcardDir.getTotalSpace();
        this.totalFreeBytes = sdcardDir.getFreeSpace();
        // Available space is reported as the same figure as total free space.
        this.freeBytesAvailable = this.totalFreeBytes;
        this.attributes = 0;
        // Uses the global device_name setting, falling back to Build.MODEL when it is null or
        // empty.
        String deviceName = Settings.Global.getString(context.getContentResolver(), "device_name");
        if (TextUtils.isEmpty(deviceName)) {
            this.diskName = Build.MODEL;
        } else {
            this.diskName = deviceName;
        }
    }
}
