/*
 * Envelope for clipboard sync messages that pairs a step number with its payload, plus payload
 * classes for the steps. Incoming payloads are read with the same data.data lookup the app
 * streaming messages use. The clip class never hands out a null file list and gives each clone its
 * own array, so a copy can be changed without touching the original's array.
 */
package com.motorola.mobiledesktop.service.beans;

import java.util.List;

/**
 * Clipboard sync message (service 9): msgId names the step (1 nego, 2 confirm, 3 clipboard,
 * 4 pull, 5 pull response, 6 pull cancel, 7 close) and data holds that step's payload.
 */
public class ClipboardData<T> {
    private int msgId;
    private T data;

    public ClipboardData(int msgId, T data) {
        this.msgId = msgId;
        this.data = data;
    }

    public int getMsgId() {
        return msgId;
    }

    /**
     * The payload of a received WsData text as the given type, null when absent or unreadable.
     */
    public static <T> T getClipboardDataFromWsDataStr(String wsDataStr, Class<T> clazz) {
        // Same parsing as AppStreamData, so unreadable or missing payloads give null rather than
        // an exception.
        return AppStreamData.payloadFromWsDataStr(wsDataStr, clazz);
    }

    @Override
    public String toString() {
        return "ClipboardData{msgId=" + msgId + ", data=" + data + '}';
    }

    public static class ClipboardDataNego {
        private int version;

        public ClipboardDataNego(int version) {
            this.version = version;
        }

        public int getVersion() {
            return version;
        }
    }

    /**
     * Has the same shape as the negotiation payload and differs only in type.
     */
    public static class ClipboardDataConfirm extends ClipboardDataNego {
        public ClipboardDataConfirm(int version) {
            super(version);
        }
    }

    /** A clip: text or a list of files, numbered by clipId. */
    public static class ClipboardDataClipboard implements Cloneable {
        private int clipId;
        private String text;
        /**
         * Starts as an empty array so a new clip has no files.
         */
        private FileInfo[] fileList = new FileInfo[0];

        public int getClipId() {
            return clipId;
        }

        public void setClipId(int clipId) {
            this.clipId = clipId;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public FileInfo[] getFileList() {
            // Returns an empty array in place of null, so callers never need to test for null.
            return fileList == null ? new FileInfo[0] : fileList;
        }

        /**
         * Replaces the whole array with one FileInfo per path in list order; an empty list gives
         * an empty array.
         */
        public void setFileList(List<String> paths) {
            fileList = new FileInfo[paths.size()];
            for (int i = 0; i < fileList.length; i++) {
                fileList[i] = new FileInfo(paths.get(i));
            }
        }

        public int getFileCount() {
            return getFileList().length;
        }

        public boolean isEmpty() {
            // Empty means no text (null or "") and no files; e.g. text "" with two files is not
            // empty.
            return (text == null || text.isEmpty()) && getFileCount() == 0;
        }

        public void clear() {
            // Resets to the state of a new clip, including clipId 0.
            clipId = 0;
            text = null;
            fileList = new FileInfo[0];
        }

        @Override
        public ClipboardDataClipboard clone() {
            try {
                ClipboardDataClipboard copy = (ClipboardDataClipboard) super.clone();
                // super.clone copies the fields, and a new array is made so the copy's list can be
                // replaced on its own; the FileInfo objects themselves are shared.
                copy.fileList = getFileList().clone();
                return copy;
            } catch (CloneNotSupportedException e) {
                // Cannot happen, since the class implements Cloneable.
                throw new AssertionError(e);
            }
        }

        @Override
        public String toString() {
            // Logs only the length of the text, never its content.
            return "ClipboardDataClipboard{clipId=" + clipId + ", text length=" + (text == null ? 0 : text.length())
                    + ", files=" + getFileCount() + '}';
        }

        public static class FileInfo {
            private String path;

            public FileInfo(String path) {
                this.path = path;
            }

            public String getPath() {
                return path;
            }
        }
    }

    public static class ClipboardDataPull {
        private int clipId;

        public ClipboardDataPull(int clipId) {
            this.clipId = clipId;
        }

        public int getClipId() {
            return clipId;
        }
    }

    public static class ClipboardDataPullResponse {
        private int code;
        private int clipId;
        private int reason;

        public ClipboardDataPullResponse(int code, int clipId, int reason) {
            this.code = code;
            this.clipId = clipId;
            this.reason = reason;
        }
    }

    /**
     * clipId has no constructor or accessor, so it can only be set reflectively, as Gson does when
     * reading.
     */
    public static class ClipboardDataPullCancel {
        private int clipId;
    }

    public static class ClipboardDataClose {
        private int code;
        private String reason;

        public ClipboardDataClose(int code, String reason) {
            this.code = code;
            this.reason = reason;
        }
    }
}
