/*
 * Client-side RDP events identified by an int command. Each subclass fixes cmd through the base
 * constructor and adds any field its event needs, and all fields are final.
 */
package com.motorola.mobiledesktop.service.beans;

public class RdpClientData {

    private static final int RDP_CLIENT_DATA_CMD_DISCONNECT = 1;
    private static final int RDP_CLIENT_DATA_CMD_ON_START_DRAG = 2;
    private static final int RDP_CLIENT_DATA_CMD_DISPLAY_ROTATION = 3;
    private static final int RDP_CLIENT_DATA_CMD_IME_FOCUS_EVENT = 4;
    private static final int RDP_CLIENT_DATA_CMD_SHOW_FOREGROUND = 5;
    /**
     * The subclasses set this to 5, 4 and 3 for show-foreground, IME focus and display rotation.
     */
    public final int cmd;

    public RdpClientData(int cmd) {
        this.cmd = cmd;
    }

    public static class ShowForegroundData extends RdpClientData {

        /**
         * Carries no data beyond its command.
         */
        public ShowForegroundData() {
            super(RDP_CLIENT_DATA_CMD_SHOW_FOREGROUND);
        }
    }

    public static class ImeFocusEvent extends RdpClientData {

        public final boolean focused;

        public ImeFocusEvent(boolean focused) {
            super(RDP_CLIENT_DATA_CMD_IME_FOCUS_EVENT);

            this.focused = focused;
        }
    }

    public static class DisplayRotationData extends RdpClientData {

        public final int rotation;

        public DisplayRotationData(int rotation) {
            super(RDP_CLIENT_DATA_CMD_DISPLAY_ROTATION);

            this.rotation = rotation;
        }
    }
}
