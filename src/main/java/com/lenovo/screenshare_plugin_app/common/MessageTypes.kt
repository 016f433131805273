/*
 * Holds message type names as compile-time string constants, so every comparison uses one shared
 * spelling.
 */
package com.lenovo.screenshare_plugin_app.common

object MessageTypes {
  const val ANSWER = "answer"
  const val CANDIDATE = "candidate"
  const val MQTT = "mqtt"
  const val CONNECTION_READY = "connectionReady"
  const val AUDIO_TOGGLED = "audioToggled"
  const val STOP_SCREEN_SHARE = "stopScreenShare"
}
