package com.motorola.mobiledesktop.service.beans;

import com.motorola.mobiledesktop.core.bean.MotoDisplayMode;

/**
 * Display message of R4DisplayService: msgId (1 query, 2 display info, 3 set resolution, 4 set
 * mode) and the payload of that step.
 */
public class DisplayData<T> {
    public int msgId;
    public T data;

    public DisplayData(int msgId, T data) {
        this.msgId = msgId;
        this.data = data;
    }

    /**
     * The payload of a received WsData text as the given type, null when absent or unreadable.
     */
    public static <T> T getDisplayDataFromWsDataStr(String wsDataStr, Class<T> clazz) {
        return AppStreamData.payloadFromWsDataStr(wsDataStr, clazz);
    }

    /** A PC subscribes to one display type, answered on its service id. */
    public static class Query {
        public int type;
        public int serviceId;
    }

    public static class SetResolution {
        public int type;
        public MotoDisplayMode resolution;
    }

    public static class SetMode {
        public int type;
        public int mode;
    }

    /** One ReadyFor display: its supported and current resolution and its display mode. */
    public static class DisplayInfo implements Cloneable {
        public int type;
        public MotoDisplayMode[] supportedResolutions;
        public boolean needsModeReset;
        public MotoDisplayMode resolution;
        public int typeCode;
        public int mode;

        public DisplayInfo(int type, MotoDisplayMode[] supportedResolutions, boolean needsModeReset,
                           MotoDisplayMode resolution, int typeCode, int mode) {
            this.type = type;
            this.supportedResolutions = supportedResolutions;
            this.needsModeReset = needsModeReset;
            this.resolution = resolution;
            this.typeCode = typeCode;
            this.mode = mode;
        }

        @Override
        public DisplayInfo clone() {
            try {
                return (DisplayInfo) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
