/*
 * Holds one RF audio message as Gson writes or reads it: the version and command kept by
 * BaseServiceData, and a payload whose type is left open. A message can therefore first be read
 * with a JsonElement payload and its payload converted once the command is known. Gson maps each
 * field by its own name, so renaming a field here changes the JSON the other side must send or
 * read.
 */
package com.motorola.mobiledesktop.audio;

import com.motorola.mobiledesktop.connectivity.bean.BaseServiceData;

/**
 * Envelope of the RF audio service (id 21) messages: version and command from BaseServiceData and
 * a payload of type D.
 */
public class RFAudioData<D> extends BaseServiceData {

    /**
     * Left null by the two-argument constructor; for messages read by RFAudioHelper it holds the
     * raw JSON payload until the command decides its class.
     */
    private D data;

    public RFAudioData(String ver, int cmd) {
        super(ver, cmd);
    }

    /**
     * Used for outgoing messages; RFAudioHelper passes version "1", the command, and a
     * PeerStartData or SetParametersData payload.
     */
    public RFAudioData(String ver, int cmd, D data) {
        super(ver, cmd);
        this.data = data;
    }

    public D getData() {
        return data;
    }

    @Override
    public String toString() {
        // Includes the version and command through BaseServiceData's toString and the payload
        // through its own toString.
        return "RFAudioData{" + super.toString() + ", data=" + data + '}';
    }

    /** Where the sender of this message receives the other side's audio. */
    public static class PeerStartData {
        /**
         * Field names port, requestId and instanceId are the JSON keys of this payload as Gson
         * reads and writes it.
         */
        private int port;
        private int requestId;
        private int instanceId;

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public int getRequestId() {
            return requestId;
        }

        public void setRequestId(int requestId) {
            this.requestId = requestId;
        }

        public int getInstanceId() {
            return instanceId;
        }

        public void setInstanceId(int instanceId) {
            this.instanceId = instanceId;
        }
    }

    /** SRTP session and AAC stream parameters of an audio stream. */
    public static class SetParametersData {
        /**
         * Every field here is optional on the wire: a missing int stays 0, a missing string stays
         * null, and sessionId stays 0L when Gson fills an object that lacks them.
         */
        private int requestId;
        private int error;
        /**
         * Held as a long so 64-bit session ids survive parsing. RFAudioHelper's session messages
         * send an object with only this field set and every other field at its default.
         */
        private long sessionId;
        private String ip;
        private String key;
        private int freq;
        private int channels;
        private int format;
        private String config;
        /**
         * Its value is carried unchanged under the key hb.
         */
        private int hb;

        public int getRequestId() {
            return requestId;
        }

        public void setRequestId(int requestId) {
            this.requestId = requestId;
        }

        public int getError() {
            return error;
        }

        public void setError(int error) {
            this.error = error;
        }

        public long getSessionId() {
            return sessionId;
        }

        public void setSessionId(long sessionId) {
            this.sessionId = sessionId;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public int getFreq() {
            return freq;
        }

        public void setFreq(int freq) {
            this.freq = freq;
        }

        public int getChannels() {
            return channels;
        }

        public void setChannels(int channels) {
            this.channels = channels;
        }

        public int getFormat() {
            return format;
        }

        public void setFormat(int format) {
            this.format = format;
        }

        public String getConfig() {
            return config;
        }

        public void setConfig(String config) {
            this.config = config;
        }

        public int getHb() {
            return hb;
        }

        public void setHb(int hb) {
            this.hb = hb;
        }
    }
}
