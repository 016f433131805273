/*
 * Holds shared constants: an update request code, a saved-state key, and the string values for
 * screen share modes, audio states and connection verbs, plus topic names.
 */
package com.lenovo.hec.companionapp.utils

object Keys {

    const val IMMEDIATE_UPDATE_REQUEST_CODE = 1867

    const val KEY_IS_OPEN_SOURCE_AGREEMENT_DIALOG_VISIBLE = "is_open_source_agreement_dialog_visible"

    // Screen share specific
    const val SCREEN_SHARE_MODE_EXTEND = "extend"
    const val SCREEN_SHARE_MODE_MIRROR = "mirror"
    const val SCREEN_SHARE_AUDIO_STATE_ON = "on"
    const val SCREEN_SHARE_AUDIO_STATE_OFF = "off"
    const val SCREEN_SHARE_AUDIO_STATE_DEFAULT = true
    const val SCREEN_SHARE_SCALE_DEFAULT = 100
    const val SCREEN_SHARE_CONNECT_SHAKE_VERB_PREFIX = "shake"
    const val SCREEN_SHARE_CONNECT_CONNECT_VERB = "connect"
    const val SCREEN_SHARE_CONNECT_REQUEST_VERB = "connect_request"
    const val SCREEN_SHARE_CONNECT_START_VERB = "start"
    const val SCREEN_SHARE_CONNECT_FAILED_VERB = "failed"
    const val SCREEN_SHARE_PERSIST_PARAMETERS_VERB = "persist_parameters"
    const val SCREEN_SHARE_DISCONNECT_VERB = "disconnect"
    /**
     * The escaped dollar keeps "$sys" literal instead of starting a Kotlin string template.
     */
    const val HEALTH_TOPIC = "\$sys/health/connected_clients"

    /**
     * The %s is meant for String.format with a group id; each escaped pair is one backslash,
     * giving "\loc\groupid\<id>\screenshare\notifications".
     */
    const val SCREEN_SHARE_TOPIC_TEMPLATE = "\\loc\\groupid\\%s\\screenshare\\notifications"
}
