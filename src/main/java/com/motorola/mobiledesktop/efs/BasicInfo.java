/*
 * Read-only holder for one file's creation, last-access, last-write and change times plus its
 * attribute bit mask; RdpEfsManager.getBasicInfo returns it and EfsFile copies its values into its
 * own cached fields.
 */
package com.motorola.mobiledesktop.efs;

public class BasicInfo {
    private long mCreationTime;
    private long mLastAccessTime;
    private long mLastWriteTime;
    private long mChangeTime;
    /**
     * Bit mask that EfsFile tests for the read-only, hidden and directory flags.
     */
    private long mFileAttributes;

    public BasicInfo(long creationTime, long lastAccessTime, long lastWriteTime, long changeTime, long fileAttributes) {
        this.mCreationTime = creationTime;
        this.mLastAccessTime = lastAccessTime;
        this.mLastWriteTime = lastWriteTime;
        this.mChangeTime = changeTime;
        this.mFileAttributes = fileAttributes;
    }

    public long getChangeTime() {
        return mChangeTime;
    }

    public long getCreationTime() {
        return mCreationTime;
    }

    public long getFileAttributes() {
        return mFileAttributes;
    }

    public long getLastAccessTime() {
        return mLastAccessTime;
    }

    public long getLastWriteTime() {
        return mLastWriteTime;
    }
}
