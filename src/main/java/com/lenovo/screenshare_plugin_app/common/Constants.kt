/*
 * Collects the shared constant values for the screen-share app: network-quality thresholds,
 * orientation and display ids, Windows key-event flags, input-protocol flag bits, JSON keys and
 * values for messages, and the key codes that ScreenShareActivity leaves to the system. Nothing
 * here holds state.
 */
package com.lenovo.screenshare_plugin_app.common

import android.view.KeyEvent

object Constants {
    enum class HeaderType {
        PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_EVT_INPUT_TOUCH,
        PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_EVT_INPUT_KEYBOARD
    }

    /**
     * One second in milliseconds.
     */
    const val ONE_SECOND = 1000L
    const val PACKET_LOST_PERCENTAGE_THRESHOLD = 1.0f
    const val AVERAGE_RTT_THRESHOLD = 0.02f

    /**
     * The Windows config values start at 1, while the initial-rotation values below use 0 for
     * landscape and 1 for portrait, so the two sets are not interchangeable.
     */
    const val WINDOWS_LANDSCAPE_CONFIG = 1
    const val WINDOWS_PORTRAIT_CONFIG = 2
    const val PRIMARY_DISPLAY_ID = 0

    const val DEVICE_INITIAL_ROTATION_TYPE_PORTRAIT = 1
    const val DEVICE_INITIAL_ROTATION_TYPE_LANDSCAPE = 0

    /**
     * With KEY_UP as 2 and KEY_DOWN as 0, a key-down carries no flag bit.
     */
    const val KEYEVENTF_KEY_UP = 2 //Windows constant

    const val KEYEVENTF_KEY_DOWN = 0 //Windows constant
    /**
     * Scale factor applied to both renderer dimensions in ScreenShareActivity; with truncation,
     * 1080 px becomes 1078.
     */
    const val SURFACE_VIEW_TOLERANCE = 0.999

    const val UUID = "bbf24c9d-119b-4437-96a9-29e03964ac91"
    const val CID = "correlation_id"

    const val PLUGIN_STARTED_EVENT = "PluginStartedEvent"
    const val PLUGIN_STOPPED_EVENT = "PluginStoppedEvent"

    const val TOUCH_DATA_CHANNEL = "touchDataChannel"
    const val SCREEN_SHARE_STARTED = "screenShareStarted"
    const val SCREEN_SHARE_STOPPED = "screenShareStopped"
    /**
     * The touch flags are distinct bits. RELATIVE is 0, so a touch is relative exactly when the
     * ABSOLUTE bit is clear; for example, ABSOLUTE combined with DOWN gives 0x0003.
     */
    const val PROTOCOL_SPCDSK_INP_TOUCH_FLAG_ABSOLUTE = 0x0001
    const val PROTOCOL_SPCDSK_INP_TOUCH_FLAG_DOWN = 0x0002
    const val PROTOCOL_SPCDSK_INP_TOUCH_FLAG_UP = 0x0004
    const val PROTOCOL_SPCDSK_INP_TOUCH_FLAG_RELATIVE = 0x0000
    /**
     * Uses the top bit of a 16-bit field, well clear of the touch flag bits.
     */
    const val PROTOCOL_SPCDSK_INP_KEYBOARD_FLAG_DOWN_AND_UP = 0x8000
    const val PROTOCOL_SPCDSK_INP_TOUCH_MULTIPLE_MAX_CONTACT = 7 // 0 - 7 (ensure the device supports)

    // UI
    const val PADDING_0 = 0f
    const val PADDING_5 = 5f

    // json
    const val JSON_KEY_TYPE = "type"
    const val JSON_KEY_EVENT = "event"
    const val JSON_KEY_PAYLOAD = "payload"
    const val JSON_KEY_MESSAGE_TYPE = "messageType"
    const val JSON_KEY_SDP_OFFER = "sdpOffer"
    const val JSON_KEY_COLLECT_STATS = "collectStats"
    const val JSON_KEY_LOG_LEVEL = "logLevel"
    const val JSON_KEY_ID = "id"
    const val JSON_KEY_CANDIDATE = "candidate"
    const val JSON_KEY_ERROR_CODE = "errorCode"
    const val JSON_VALUE_OFFER = "offer"
    const val JSON_VALUE_ICE_FAILURE = "iceFailure"
    const val JSON_VALUE_CANDIDATE = "candidate"
    const val JSON_VALUE_SUCCESS = "Success"
    const val JSON_VALUE_SESSION_EXIST_ERROR_CODE = "SessionAlreadyInProgress"
    const val JSON_VALUE_CONNECTION_FAILED_ERROR_CODE = "ConnectionFailed"
    const val JSON_VALUE_DEVICE_LOCKED_ERROR_CODE = "TargetDeviceIsLocked"
    const val JSON_KEY_RESPONSE = "response"
    const val JSON_KEY_CORRELATION_ID = "correlationId"
    const val JSON_KEY_SET_OSK = "setOSK"
    const val JSON_KEY_RESOLUTION = "resolution"
    const val JSON_KEY_LABEL = "label"
    const val JSON_VALUE_ORIENTATION_CHANGE = "orientationChanged"
    const val JSON_KEY_SET_ORIENTATION = "setOrientation"
    const val JSON_KEY_SET_AUDIO = "setAudio"
    const val JSON_VALUE_AUDIO_TOGGLED = "audioToggled"
    const val JSON_VALUE_TOGGLE_AUDIO = "toggleAudio"
    const val JSON_VALUE_TOGGLE_OSK = "toggleOSK"
    const val JSON_VALUE_STOP_SCREEN_SHARE = "stopScreenShare"
    const val JSON_VALUE_EMPTY = ""

    /**
     * Holds only the two volume keys. ScreenShareActivity.dispatchKeyEvent gives these the default
     * handling and sends every other key to the view model.
     */
    val UNCHECKED_KEYCODE = intArrayOf(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN)
}
