/*
 * Holds one recent app's package name, title, icon, last-used time and working flag for the
 * recent-app list. Equality and hashing use only the last-used time, package name and title. As a
 * result, the icon and the working flag can change without affecting whether two items compare
 * equal.
 */
package com.syteza.continuity.board;

import android.graphics.drawable.Drawable;

import java.util.Objects;

public class RecentItem {

    private static final String TAG = "RecentItem";
    private String mPkgName;
    private String mTitle;
    /**
     * False after either constructor; changed only through setWorking.
     */
    private boolean isWorking;
    private Drawable mAppIcon;
    private Long mLastTimeUsed;

    public RecentItem(String pkgName, String title, Drawable drawable, Long lastTimeUsed) {
        mPkgName = pkgName;
        mTitle = title;
        mAppIcon = drawable;
        mLastTimeUsed = lastTimeUsed;
    }

    /**
     * Leaves the package name and last-used time null, so two items built this way with equal
     * titles compare equal.
     */
    public RecentItem(String title, Drawable drawable) {
        mTitle = title;
        mAppIcon = drawable;
        isWorking = false;
    }

    public boolean isWorking() {
        return isWorking;
    }

    public void setWorking(boolean working) {
        isWorking = working;
    }

    public String getAppPackageName() {
        return mPkgName;
    }

    public void setAppPackageName(String appPackageName) {
        this.mPkgName = appPackageName;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public Drawable getAppIcon() {
        return mAppIcon;
    }

    public void setAppIcon(Drawable mAppIcon) {
        this.mAppIcon = mAppIcon;
    }

    public Long getLastTimeUsed() {
        return mLastTimeUsed;
    }

    public void setLastTimeUsed(Long lastTimeUsed) {
        this.mLastTimeUsed = lastTimeUsed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RecentItem that = (RecentItem) o;
        // Objects.equals treats two nulls as equal, so missing fields on both sides still match.
        return Objects.equals(mLastTimeUsed, that.getLastTimeUsed()) && Objects.equals(mPkgName, that.getAppPackageName()) && Objects.equals(mTitle, that.getTitle());
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, so equal items always give the same hash.
        return Objects.hash(mLastTimeUsed, mPkgName, mTitle);
    }

    @Override
    public String toString() {
        // The title is not included in this text.
        return "RecentItem{" + "mPkgName='" + mPkgName + '\'' + ", isWorking='" + isWorking + '\'' + ", mAppIcon=" + mAppIcon + ", mLastTimeUsed=" + mLastTimeUsed + '}';
    }
}
