package com.lenovo.screenshare_plugin_app.domain

import android.view.KeyEvent
import android.view.MotionEvent
import androidx.lifecycle.ViewModel
import com.lenovo.screenshare_plugin_app.common.Constants
import com.lenovo.screenshare_plugin_app.common.ScreenShareInputKeyboard
import com.lenovo.screenshare_plugin_app.common.ScreenShareInputTouch
import com.lenovo.screenshare_plugin_app.common.ScreenShareMotionEvent
import com.lenovo.screenshare_plugin_app.rtc.Connection
import com.lenovo.screenshare_plugin_app.util.CustomLogger
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.reflect.KFunction
import org.webrtc.VideoTrack

/**
 * An implementation of [ViewModel] used to prepare data for and
 * manage relations with the UI controller(e.g: activity and fragment).
 */
@HiltViewModel
open class ScreenShareViewModel @Inject constructor(private val connection: Connection) : ViewModel() {

    /**
     * setNativeResolution must run before the first touch event, or touchEventSend throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var inputTouch: ScreenShareInputTouch
    private val inputKeyboard: ScreenShareInputKeyboard = ScreenShareInputKeyboard()
    private var nativeResX = 0
    private var nativeResY = 0

    /**
     * Used to check the current state of the activity.
     *
     * Used to suppress touch and key down events while the app is in the background.
     */
    var appInBackground = false

    /**
     * -1 means no orientation has been received yet.
     */
    private var currentOrientation: Int = -1

    fun initiatePeerConnection(addSink: (VideoTrack) -> Unit, onDisconnect: () -> Unit, onStreamInterruption: () -> Unit) =
        connection.start(addSink, onDisconnect, onStreamInterruption)

    /**
     * The unchecked cast requires addSink to take exactly one VideoTrack, or the call fails at
     * runtime. It does nothing while videoTrack is null.
     */
    fun reattachSink(addSink: KFunction<Unit>) {
        connection.videoTrack?.let {
            @Suppress("UNCHECKED_CAST")
            (addSink as (VideoTrack) -> Unit)(it)
        }
    }

    fun setNativeResolution(resX: Int, resY: Int) {
        nativeResX = resX
        nativeResY = resY
        inputTouch = ScreenShareInputTouch(nativeResX, nativeResY)

    }

    fun shareScreenCoordinates(event: MotionEvent?): Boolean {

        if (appInBackground) {
            // A null event throws here and again below, so callers must pass a non-null event.
            if (event!!.action != MotionEvent.ACTION_CANCEL) {
                // While in the background only cancel events are forwarded
                return true // Indicate that the event has been handled
            }
        }
        val me = ScreenShareMotionEvent(event!!)
        me.initialize()
        touchEventSend(me)
        return true

    }

    /**
     * Handles key events from the keyboard.
     * Keys that only generate a Key Up event are sent in response to the Key Up event only.
     */
    fun keyEventHandle(event: KeyEvent) {
        // Ignore the action down for the keys that only generates action up
        // Otherwise the key is sent twice to the remote device
        if (event.action == KeyEvent.ACTION_DOWN && !ScreenShareInputKeyboard.isKeyStrokeOnlyKeyUp(event.keyCode)) {
            privateOnKeyDownHandle(event)
        } else if (event.action == KeyEvent.ACTION_UP) {

            CustomLogger.d("INPUT KEYBOARD", "KeyEventHandle Action UP" + event.keyCode + "\n")

            if (ScreenShareInputKeyboard.isKeyStrokeOnlyKeyUp(event.keyCode)) {
                if (event.keyCode == KeyEvent.KEYCODE_CAPS_LOCK) {
                    // The local flag is flipped here so that the CapsLock mismatch check in
                    // privateOnKeyDownHandle stays in step with the remote state.
                    inputKeyboard.isCapsLockOn = !inputKeyboard.isCapsLockOn
                }
                keyEventSend(event.keyCode)
            } else {
                privateOnKeyUpHandle(event)
            }
        }
    }

    /**
     * Formats the key data for transmission via data channel
     */
    private fun keyEventSend(keyCode: Int) {

        val byteBuf = inputKeyboard.createPacketKeyboardHardware(keyCode, Constants.PROTOCOL_SPCDSK_INP_KEYBOARD_FLAG_DOWN_AND_UP)
        connection.sendOverDataChannel(byteBuf)

    }

    /**
     * When the key is released, it is handled.
     */
    private fun privateOnKeyUpHandle(keyEvent: KeyEvent) {
        val byteBuf = inputKeyboard.createPacketKeyboardHardware(keyEvent.keyCode, Constants.KEYEVENTF_KEY_UP)

        connection.sendOverDataChannel(byteBuf)

        CustomLogger.d("InputKeyboard", "OnKeyUpHandle - keyEvent keyCode: ${keyEvent.keyCode} scancode: ${keyEvent.scanCode} repeat: ${keyEvent.repeatCount}")

    }

    /**
     * This method handle the capture of the Key Down event.
     */
    private fun privateOnKeyDownHandle(keyEvent: KeyEvent) {

        // Only key down is suppressed in the background. Key up events are still sent.
        if (appInBackground) {
            return
        }

        // Send a CapsLock toggle only when the event's CapsLock state differs from the local flag.
        // For example, the flag is false and the event reports CapsLock on: the toggle is sent and
        // the flag flipped, then the key itself. The toggle must go first so the remote applies
        // the right case to this key.
        if (!keyEvent.isCapsLockOn && inputKeyboard.isCapsLockOn || keyEvent.isCapsLockOn && !inputKeyboard.isCapsLockOn) {
            /**
             * If the registered key indicates that CapsLock is different from the flag
             * this class sends a KEYCODE_CAPS_LOCK to the remote device to toggle it.
             */
            keyEventSend(KeyEvent.KEYCODE_CAPS_LOCK)
            inputKeyboard.isCapsLockOn = !inputKeyboard.isCapsLockOn
        }

        val byteBuf = inputKeyboard.createPacketKeyboardHardware(keyEvent.keyCode, KeyEvent.ACTION_DOWN)
        connection.sendOverDataChannel(byteBuf)

        CustomLogger.d("INPUT KEYBOARD", "OnKeyDownHandle - keyEvent  scancode: ${keyEvent.scanCode} repeat: ${keyEvent.repeatCount}")
    }

    /**
     * Used to build a Motion packet before sending it over the data channel.
     */
    private fun touchEventSend(motionEv: ScreenShareMotionEvent) {
        connection.sendOverDataChannel(inputTouch.createTouchPacket(motionEv))
    }

    fun handleOrientationChange(orientation: Int) {
        connection.handleOrientation(orientation)
        // The connection is notified before the local orientation is updated.
        currentOrientation = orientation

    }

    val audioState: Boolean get() = connection.audioState

    fun audioSessionToggle(state: Boolean) {
        connection.audioSessionToggle(state)
    }

    fun showKeyboard() {
        connection.showKeyboard()
    }

    fun stopScreenShare() {
        connection.stopScreenShare()
    }
}
