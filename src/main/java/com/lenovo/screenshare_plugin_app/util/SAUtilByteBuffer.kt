/*
 * Writes ints and shorts at the buffer's position in little-endian order; each call also leaves
 * the buffer set to that order for later reads and writes.
 */
package com.lenovo.screenshare_plugin_app.util

import java.nio.ByteBuffer
import java.nio.ByteOrder

class SAUtilByteBuffer {
    companion object {
        fun setSignedInt(wrap: ByteBuffer, value: Int) {
            wrap.order(ByteOrder.LITTLE_ENDIAN)
            wrap.putInt(value)
        }

        fun setShort(bb: ByteBuffer, value: Short) {
            bb.order(ByteOrder.LITTLE_ENDIAN)
            bb.putShort(value)
        }
    }
}
