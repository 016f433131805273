package com.motorola.mobiledesktop.service.beans;

/**
 * What a device-to-device share is receiving: the sender's name, the package of files and the task.
 */
public class FileExUnionRemote2PhoneParamsData {
    private final String deviceName;
    private final String filePak;
    private final String taskId;

    public FileExUnionRemote2PhoneParamsData(String deviceName, String filePak, String taskId) {
        this.deviceName = deviceName;
        this.filePak = filePak;
        this.taskId = taskId;
    }
}
