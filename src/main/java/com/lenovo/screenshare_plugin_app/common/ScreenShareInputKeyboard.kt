/*
 * Builds keyboard input packets. Each call fills a fresh HeaderProtocol with the keyboard header
 * type, a zero following-byte count, the key code and the up/down flags, then wraps its 128 bytes.
 * The companion lists key codes that are sent only on key up; caps lock is the only one.
 */
package com.lenovo.screenshare_plugin_app.common

import android.view.KeyEvent
import java.nio.ByteBuffer

// handle key codes
class ScreenShareInputKeyboard {
    @set:JvmName("setIsCapsLockOn")
    var isCapsLockOn = false

    /**
     * Scan code and time are written as zero. The returned buffer shares the header's array and
     * starts at position 0.
     */
    fun createPacketKeyboardHardware(keyCode: Int, iFlagKeyUpDown: Int): ByteBuffer {

        val headerProtocol: HeaderProtocol = HeaderProtocol()
        headerProtocol.setHeaderType(Constants.HeaderType.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_EVT_INPUT_KEYBOARD)
        headerProtocol.setKeyboardCountByteDataFollowingHeader(0)
        headerProtocol.setKeyboardVKeyCode(keyCode)
        headerProtocol.setKeyboardScanCode(0) // Scancode is not used
        headerProtocol.setKeyboardFlags(iFlagKeyUpDown)
        headerProtocol.setKeyboardTime(0) // Time is not used

        return ByteBuffer.wrap(headerProtocol.raw)
    }

    companion object {
        private val OnlyKeUpStrokes = listOf(KeyEvent.KEYCODE_CAPS_LOCK)

        fun isKeyStrokeOnlyKeyUp(keyCode: Int): Boolean {
            return OnlyKeUpStrokes.contains(keyCode)
        }
    }
}
