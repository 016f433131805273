/*
 * Serializable transfer record holding a byte payload with its sequence number, signature, device
 * id, sender name, IP, file name and MIME type; values arrive through copyFrom, and setSignature
 * can overwrite the signature.
 */
package app.transfer.model;

import java.io.Serializable;

public class SignedPayload implements Serializable {
    private int sequence = 0;
    private String signature;
    private String deviceId;
    private byte[] payload;
    private String senderName;
    private String ip;
    private String fileName;
    private String mimeType;

    /**
     * Several getters read a differently named field (getFileName reads senderName, getSenderName
     * reads fileName, getIp reads signature), so each assignment still copies a field into its
     * same-named field; the payload array is shared, not cloned.
     */
    public void copyFrom(SignedPayload source) {
        this.payload = source.getPayload();
        this.senderName = source.getFileName();
        this.sequence = source.getSequence();
        this.deviceId = source.getDeviceId();
        this.ip = source.getIp2();
        this.fileName = source.getSenderName();
        this.mimeType = source.getMimeType();
        this.signature = source.getIp();
    }

    public String getSenderName() {
        return fileName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getIp() {
        return signature;
    }

    public String getFileName() {
        return senderName;
    }

    public String getIp2() {
        return ip;
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
