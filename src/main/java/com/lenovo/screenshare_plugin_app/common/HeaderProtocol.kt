/*
 * Builds one fixed 128-byte wire header in place. Each setter wraps a small window of raw with
 * ByteBuffer.wrap, which shares the array, and writes one field through SAUtilByteBuffer. The
 * header type is at byte 0 and the following-byte count at byte 4. Touch and keyboard fields both
 * start at byte 8 and overlap, so an instance is filled as one kind only. Callers create a fresh
 * instance per packet, call the setters they need in any order, then wrap raw; fields never set
 * stay zero.
 */
package com.lenovo.screenshare_plugin_app.common

import com.lenovo.screenshare_plugin_app.util.SAUtilByteBuffer
import java.nio.ByteBuffer

class HeaderProtocol {

    /**
     * Packet bytes; this size fixes the packet length and limits how many multitouch contacts fit.
     */
    val raw = ByteArray(128)

    private var offsetHeaderType = 0
    /**
     * Both count setters write the count of bytes following the header at this offset.
     */
    private val offsetCountByteFFHeader = 4

    // touch
    private val offsetInputTouchX = offsetHeaderType + 8
    private val offsetInputTouchY = offsetHeaderType + 12
    private val offsetInputTouchResolutionX = offsetHeaderType + 16
    private val offsetInputTouchResolutionY = offsetHeaderType + 20
    private val offsetInputTouchFlags = offsetHeaderType + 24
    private val offsetInputTouchTimestamp = offsetHeaderType + 28
    private val offsetInputTouchContactCount = offsetHeaderType + 32
    /**
     * Multitouch contacts begin here and take 12 bytes each, so contact n starts at 36 + 12n.
     */
    private val offsetInputTouchMultitouchStart = offsetHeaderType + 36

    // keyboard
    private val offsetInputKeyboardVKeyCode = offsetHeaderType + 8
    /**
     * Keyboard fields reuse bytes 8 to 23, the same bytes as the touch position and resolution.
     */
    private val offsetInputKeyboardScanCode = offsetHeaderType + 12
    private val offsetInputKeyboardFlags = offsetHeaderType + 16
    private val offsetInputKeyboardTime = offsetHeaderType + 20

    fun setTouchX(x: Int) {
        val iBufX = ByteBuffer.wrap(raw, offsetInputTouchX, 4)
        SAUtilByteBuffer.setSignedInt(iBufX, x)
    }

    fun setTouchY(y: Int) {
        val iBufY = ByteBuffer.wrap(raw, offsetInputTouchY, 4)
        SAUtilByteBuffer.setSignedInt(iBufY, y)
    }

    fun setHeaderType(iHeaderType: Constants.HeaderType) {
        val iBuf = ByteBuffer.wrap(raw, offsetHeaderType, 4)
        SAUtilByteBuffer.setSignedInt(iBuf, iHeaderType.ordinal)
    }

    fun setCountByteDataFollowingHeader(iCountByteDataFollowingHeader: Int) {
        val iBuf = ByteBuffer.wrap(raw, offsetCountByteFFHeader, 4)
        SAUtilByteBuffer.setSignedInt(iBuf, iCountByteDataFollowingHeader)
    }

    fun setTouchResX(iResX: Int) {
        val iBuf = ByteBuffer.wrap(raw, offsetInputTouchResolutionX, 4)
        SAUtilByteBuffer.setSignedInt(iBuf, iResX)
    }

    fun setTouchResY(iResY: Int) {
        val iBuf = ByteBuffer.wrap(raw, offsetInputTouchResolutionY, 4)
        SAUtilByteBuffer.setSignedInt(iBuf, iResY)
    }

    /**
     * Splits the 4-byte flags slot: flags go into bytes 24-25 and the primary pointer id into
     * bytes 26-27. toShort truncates each to 16 bits.
     */
    fun setTouchFlag(iFlags: Int, iPrimaryPointerId: Int) {
        val iBuf = ByteBuffer.wrap(raw, offsetInputTouchFlags, 2)
        SAUtilByteBuffer.setShort(iBuf, iFlags.toShort())
        val iBuf2 = ByteBuffer.wrap(raw, offsetInputTouchFlags + 2, 2)
        SAUtilByteBuffer.setShort(iBuf2, iPrimaryPointerId.toShort())
    }

    fun setTimeStamp(iTime: Int) {
        val iBuf = ByteBuffer.wrap(raw, offsetInputTouchTimestamp, 4)
        SAUtilByteBuffer.setSignedInt(iBuf, iTime)
    }

    fun setTouchCountContactsAdditional(iCountContactsAdditional: Int) {
        val iBuf = ByteBuffer.wrap(raw, offsetInputTouchContactCount, 4)
        SAUtilByteBuffer.setSignedInt(iBuf, iCountContactsAdditional)
    }

    /**
     * Writes x and y as 4-byte ints, then flags and id as 16-bit shorts. Example: contact 2 starts
     * at 60, so x is at 60, y at 64, flags at 68 and id at 70. Contact 6 ends at byte 119. For
     * contact 7 the flags window would start at 128, past the array, and ByteBuffer.wrap throws
     * IndexOutOfBoundsException after x and y are already written.
     */
    fun setTouchContactDataMultiTouch(iCurrentAdditionalContact: Int, data: TouchContactDataProtocol) {
        var iOffsetCurrentAdditionalContact = offsetInputTouchMultitouchStart + iCurrentAdditionalContact * 12

        // ContactX
        var iBufContactX = ByteBuffer.wrap(raw, iOffsetCurrentAdditionalContact, 4)
        SAUtilByteBuffer.setSignedInt(iBufContactX, data.x)

        // ContactY
        var iBufContactY = ByteBuffer.wrap(raw, iOffsetCurrentAdditionalContact + 4, 4);
        SAUtilByteBuffer.setSignedInt(iBufContactY, data.y)

        // Flag
        var iBufFlag = ByteBuffer.wrap(raw, iOffsetCurrentAdditionalContact + 8, 2);
        SAUtilByteBuffer.setShort(iBufFlag, data.flags.toShort())

        // Ui32id
        var iBufId = ByteBuffer.wrap(raw, iOffsetCurrentAdditionalContact + 10, 2)
        SAUtilByteBuffer.setShort(iBufId, data.id.toShort())
    }

    /**
     * Writes the same slot as setCountByteDataFollowingHeader.
     */
    fun setKeyboardCountByteDataFollowingHeader(iCountByteDataFollowingHeader: Int) {
        val iBufInput = ByteBuffer.wrap(raw, offsetCountByteFFHeader, 4)
        SAUtilByteBuffer.setSignedInt(iBufInput, iCountByteDataFollowingHeader)
    }

    fun setKeyboardVKeyCode(iVKeyCode: Int) {
        val iBufInput = ByteBuffer.wrap(raw, offsetInputKeyboardVKeyCode, 4)
        SAUtilByteBuffer.setSignedInt(iBufInput, iVKeyCode)
    }

    fun setKeyboardScanCode(iScanCode: Int) {
        val iBufInput = ByteBuffer.wrap(raw, offsetInputKeyboardScanCode, 4)
        SAUtilByteBuffer.setSignedInt(iBufInput, iScanCode)
    }

    fun setKeyboardFlags(iFlags: Int) {
        val iBufInput = ByteBuffer.wrap(raw, offsetInputKeyboardFlags, 4)
        SAUtilByteBuffer.setSignedInt(iBufInput, iFlags)
    }

    fun setKeyboardTime(iTime: Int) {
        val iBufInput = ByteBuffer.wrap(raw, offsetInputKeyboardTime, 4)
        SAUtilByteBuffer.setSignedInt(iBufInput, iTime)
    }
}
