/*
 * Read-only pair of allocation size and directory flag that RdpEfsManager.getStandardInfo returns;
 * EfsFile reports the size from length().
 */
package com.motorola.mobiledesktop.efs;

public class EfsFileStandardInfo {
    private long mAllocationSize;
    private boolean mIsDirectory;

    public EfsFileStandardInfo(long allocationSize, boolean isDirectory) {
        this.mAllocationSize = allocationSize;
        this.mIsDirectory = isDirectory;
    }

    public long getAllocationSize() {
        return mAllocationSize;
    }

    public boolean isDirectory() {
        return mIsDirectory;
    }
}
