package com.motorola.cn.shareunion.motowebsocket;

import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Per-task receive state: the cancel and finish flags a download runnable waits on, the map from
 * received file to final name, and the failure reason.
 */
public class ClientReceiveFlag implements Serializable {
    private AtomicBoolean cancelFlag;
    private AtomicBoolean finishFlag;
    private HashMap<MotoShareFile, String> fileNameCollect;
    private AtomicReference<String> resultReason;

    public ClientReceiveFlag(ShareFiles shareFiles) {
        initData(shareFiles);
    }

    public AtomicBoolean getCancelFlag() {
        return cancelFlag;
    }

    public AtomicBoolean getFinishFlag() {
        return finishFlag;
    }

    public HashMap<MotoShareFile, String> getFileNameCollect() {
        return fileNameCollect;
    }

    public AtomicReference<String> getResultReason() {
        return resultReason;
    }

    /**
     * Replaces all four holders with new objects, so any reference handed out earlier, such as a
     * flag a thread is waiting on, no longer sees updates. fileCount only sizes the map.
     */
    public void initData(ShareFiles shareFiles) {
        resultReason = new AtomicReference<>();
        fileNameCollect = new HashMap<>(shareFiles.fileCount);
        cancelFlag = new AtomicBoolean(false);
        finishFlag = new AtomicBoolean(false);
    }

    public void setCancelFlag(AtomicBoolean cancelFlag) {
        this.cancelFlag = cancelFlag;
    }

    public void setFileNameCollect(HashMap<MotoShareFile, String> fileNameCollect) {
        this.fileNameCollect = fileNameCollect;
    }

    public void setResultReason(AtomicReference<String> resultReason) {
        this.resultReason = resultReason;
    }
}
