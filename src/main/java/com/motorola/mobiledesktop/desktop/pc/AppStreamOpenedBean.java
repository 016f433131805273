/*
 * Holds the details of one opened streamed app (package, label, icon, task, user and display ids)
 * as a mutable bean. Beans are ordered by app name, so a list of them can be sorted
 * alphabetically.
 */
package com.motorola.mobiledesktop.desktop.pc;

import android.graphics.drawable.Drawable;

/**
 * A bean class for appstreaming opened items
 */
public class AppStreamOpenedBean implements Comparable<AppStreamOpenedBean> {

    private String packageName;
    private Drawable icon;
    private String appName;
    /**
     * Stays -1 until setTaskId is called, so -1 marks a bean with no task assigned yet.
     */
    private int taskId = -1;
    private int userId;
    private int displayId;

    public Drawable getIcon() {
        return icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "AppStreamOpenedBean{" +
                "packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                ", taskId=" + taskId +
                ", userId=" + userId +
                ", displayId=" + displayId +
                '}';
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getAppName() {
        return appName;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setDisplayId(int displayId) {
        this.displayId = displayId;
    }

    @Override
    public int compareTo(AppStreamOpenedBean o) {
        // Uses plain String ordering, which is case-sensitive, so "Zoom" sorts before "maps". Both
        // beans need a non-null app name or the call throws NullPointerException.
        return this.getAppName().compareTo(o.getAppName());
    }
}
