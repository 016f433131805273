/*
 * Declares the helper's public operations and the integer codes it uses for message types,
 * commands, stream states and stream replies. The commandToString default turns a command code
 * into a readable label. It falls back to "Unknown command:" followed by the number.
 */
package com.syteza.continuity.board.impl;

import com.lenovo.hecplatform.sdk.app.messages.SystemEventData;

public interface IAppSDKHelper {
    /**
     * Stream state codes are disconnected 0, connected 1, connecting 2 and failed 3. NO_ERROR also
     * uses 0, so a bare 0 does not say on its own which of the two is meant.
     */
    public static final int APP_STREAM_NO_ERROR = 0;
    public static final int APP_STREAM_STATUE_CONNECTED = 1;
    public static final int APP_STREAM_STATUE_CONNECTING = 2;
    public static final int APP_STREAM_STATUE_DISCONNECTED = 0;
    public static final int APP_STREAM_STATUE_FAILED = 3;
    /**
     * String keys for a message's type, its command code, and two extra values.
     */
    public static final String KEY_COMMAND_EXTRA_VALUE1 = "command_extra_value1";
    public static final String KEY_COMMAND_EXTRA_VALUE2 = "command_extra_value2";
    public static final String KEY_COMMAND_TYPE = "command_type";
    public static final String KEY_COMMAND_VALUE = "command_value";
    public static final String KEY_TYPE = "type";
    /**
     * Reply codes for an incoming stream request: accept 1, deny 0.
     */
    public static final int RESPONSE_APP_STREAM_ACCEPT = 1;
    public static final int RESPONSE_APP_STREAM_DENY = 0;
    /**
     * Message types are TYPE_EVENT 1 and TYPE_COMMAND 2. The command codes form groups: 111-117
     * login and session, 121 device list, 131-134 connection and user info, 141-147 app streaming,
     * and 181-183 plugins.
     */
    public static final int TYPE_COMMAND = 2;
    public static final int TYPE_COMMAND_CALL_UP_APP_STREAM_REQUEST = 146;
    public static final int TYPE_COMMAND_CHECK_APP_STREAM_HEALTHY = 147;
    public static final int TYPE_COMMAND_DO_LOGIN = 112;
    public static final int TYPE_COMMAND_DO_LOGOUT = 113;
    public static final int TYPE_COMMAND_DO_LOGOUT_AND_RESET = 116;
    public static final int TYPE_COMMAND_EXECUTE_CONNECTED_PLUGIN = 183;
    public static final int TYPE_COMMAND_EXECUTE_LOCAL_PLUGIN = 182;
    public static final int TYPE_COMMAND_GET_APP_STREAM_STARTED_LIST = 144;
    public static final int TYPE_COMMAND_GET_AVAILABLE_PLUGIN = 115;
    public static final int TYPE_COMMAND_GET_CONNECT_STATUS = 133;
    public static final int TYPE_COMMAND_GET_DEVICE_LIST = 121;
    public static final int TYPE_COMMAND_GET_LOGIN_STATE = 111;
    public static final int TYPE_COMMAND_GET_USER_INFO = 134;
    public static final int TYPE_COMMAND_RESPONSE_APP_STREAM = 143;
    public static final int TYPE_COMMAND_START_APP_STREAM = 141;
    public static final int TYPE_COMMAND_START_CONNECT = 131;
    public static final int TYPE_COMMAND_START_PLUGIN = 181;
    public static final int TYPE_COMMAND_START_SESSION = 114;
    public static final int TYPE_COMMAND_STOP_APP_STREAM = 142;
    public static final int TYPE_COMMAND_STOP_APP_STREAM_PLUGIN = 145;
    public static final int TYPE_COMMAND_STOP_CONNECT = 132;
    public static final int TYPE_COMMAND_STOP_SESSION = 117;
    public static final int TYPE_EVENT = 1;

    void disconnectMqttView();

    void doStatusDetectionProcess(String senderId);

    @Deprecated
    void handleTransportConnectedEvent(String topic, SystemEventData data);

    boolean isSupportAppStreaming();

    boolean isSupportLDPP();

    @Deprecated
    boolean isRowProduct();

    void publishMessage(String messageType);

    void registerAppSDKEventListener(IAppSDKEventListener listener);

    void unregisterAppSDKEventListener(IAppSDKEventListener listener);

    void updateDeviceNickName();

    /**
     * Each group of codes is matched by its own nested switch, and each default falls through to
     * the next group. Example: 142 misses the first two groups and returns "R4_STOP_APP_STREAM".
     * 150 misses all four groups and returns "Unknown command:150".
     */
    default String commandToString(int command) {
        switch (command) {
            case TYPE_COMMAND_GET_LOGIN_STATE:
                return "GET_LOGIN_STATE";
            case TYPE_COMMAND_DO_LOGIN:
                return "DO_LOGIN";
            case TYPE_COMMAND_DO_LOGOUT:
                return "DO_LOGOUT";
            case TYPE_COMMAND_START_SESSION:
                return "START_SESSION";
            case TYPE_COMMAND_GET_AVAILABLE_PLUGIN:
                return "GET_AVAILABLE_PLUGIN";
            case TYPE_COMMAND_DO_LOGOUT_AND_RESET:
                return "DO_LOGOUT_AND_RESET";
            case TYPE_COMMAND_STOP_SESSION:
                return "STOP_SESSION";
            case TYPE_COMMAND_GET_DEVICE_LIST:
                return "GET_DEVICE_LIST";
            default:
                switch (command) {
                    case TYPE_COMMAND_START_CONNECT:
                        return "START_CONNECT";
                    case TYPE_COMMAND_STOP_CONNECT:
                        return "STOP_CONNECT";
                    case TYPE_COMMAND_GET_CONNECT_STATUS:
                        return "GET_CONNECT_STATUS";
                    case TYPE_COMMAND_GET_USER_INFO:
                        return "GET_USER_INFO";
                    default:
                        switch (command) {
                            case TYPE_COMMAND_START_APP_STREAM:
                                return "START_APP_STREAM";
                            case TYPE_COMMAND_STOP_APP_STREAM:
                                // Streaming labels other than START_APP_STREAM carry an R4_
                                // prefix, and plugin labels keep the TYPE_COMMAND_ prefix. Code
                                // that parses these labels must not assume one naming pattern.
                                return "R4_STOP_APP_STREAM";
                            case TYPE_COMMAND_RESPONSE_APP_STREAM:
                                return "R4_RESPONSE_APP_STREAM";
                            case TYPE_COMMAND_GET_APP_STREAM_STARTED_LIST:
                                return "R4_GET_APP_STREAM_STARTED_LIST";
                            case TYPE_COMMAND_STOP_APP_STREAM_PLUGIN:
                                return "R4_STOP_APP_STREAM_PLUGIN";
                            case TYPE_COMMAND_CALL_UP_APP_STREAM_REQUEST:
                                return "R4_CALL_UP_APP_STREAM_REQUEST";
                            case TYPE_COMMAND_CHECK_APP_STREAM_HEALTHY:
                                return "R4_CHECK_APP_STREAM_HEALTHY";
                            default:
                                switch (command) {
                                    case TYPE_COMMAND_START_PLUGIN:
                                        return "TYPE_COMMAND_START_PLUGIN";
                                    case TYPE_COMMAND_EXECUTE_LOCAL_PLUGIN /* 182 */:
                                        return "TYPE_COMMAND_EXECUTE_LOCAL_PLUGIN";
                                    case TYPE_COMMAND_EXECUTE_CONNECTED_PLUGIN /* 183 */:
                                        return "TYPE_COMMAND_EXECUTE_CONNECTED_PLUGIN";
                                    default:
                                        return "Unknown command:" + command;
                                }
                        }
                }
        }
    }
}
