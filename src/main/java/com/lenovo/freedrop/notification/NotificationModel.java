/*
 * Mutable holder for one transfer event's data, which NotificationHelper reads to choose and fill
 * in a notification.
 */
package com.lenovo.freedrop.notification;

import com.lenovo.hecplatform.sdk.app.messages.NotifyEvent;

public class NotificationModel {
    private NotifyEvent notifyEvent;
    /**
     * A value above 1 makes NotificationHelper pick plural texts.
     */
    private int fileNum;
    /**
     * totalLen and currentProgress are the maximum and position of the progress bar.
     */
    private int totalLen;
    private int currentProgress;
    private String deviceName;
    /**
     * Not set by the constructor, so it stays null until setCorrelationId is called; it is the
     * extra the progress notification's cancel broadcast carries.
     */
    private String correlationId;

    public NotificationModel(NotifyEvent notifyEvent, int fileNum,
                             int totalLen, int currentProgress, String deviceName) {
        this.notifyEvent = notifyEvent;
        this.fileNum = fileNum;
        this.totalLen = totalLen;
        this.currentProgress = currentProgress;
        this.deviceName = deviceName;
    }

    public void setCorrelationId(String id) {
        correlationId = id;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public NotifyEvent getNotifyEvent() {
        return notifyEvent;
    }

    public void setNotifyEvent(NotifyEvent notifyEvent) {
        this.notifyEvent = notifyEvent;
    }

    public int getFileNum() {
        return fileNum;
    }

    public void setFileNum(int fileNum) {
        this.fileNum = fileNum;
    }

    public int getTotalLen() {
        return totalLen;
    }

    public void setTotalLen(int totalLen) {
        this.totalLen = totalLen;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
