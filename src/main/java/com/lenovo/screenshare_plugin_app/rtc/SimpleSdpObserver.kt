/*
 * Gives every SdpObserver callback an empty body, so subclasses override only the callbacks they
 * need.
 */
package com.lenovo.screenshare_plugin_app.rtc

import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

open class SimpleSdpObserver : SdpObserver {

  override fun onCreateSuccess(sessionDescription: SessionDescription?) {
    // Not implemented.
  }

  override fun onSetSuccess() {
    // Not implemented.
  }

  /**
   * Creation and set failures are dropped unless a subclass overrides these.
   */
  override fun onCreateFailure(error: String?) {
    // Not implemented.
  }

  override fun onSetFailure(error: String?) {
    // Not implemented.
  }
}
