package com.lenovo.screenshare_plugin_app.common

import com.lenovo.screenshare_plugin_app.util.CustomLogger
import java.nio.ByteBuffer
import java.util.ArrayList

// handle touch input
class ScreenShareInputTouch(viewResX: Int, viewResY: Int) {
    private var viewResX = 0
    private var viewResY = 0
    private var activeInputType = 0

    init {
        setViewResolution(viewResX, viewResY)
    }

    private fun setViewResolution(viewResX: Int, viewResY: Int) {
        this.viewResX = viewResX
        this.viewResY = viewResY
    }

    /**
     * activeInputType is only ever 0 here, so absolute packets are built. Any value other than 0
     * or 1 leaves packet unset and throws UninitializedPropertyAccessException.
     */
    fun createTouchPacket(event: ScreenShareMotionEvent): ByteBuffer {
        lateinit var packet: ByteBuffer
        when (activeInputType) {
            0 -> packet = createTouchInputPacketAbsolute(event) // absolute input
            1 -> packet = createTouchInputPacketRelative(event) // relative input
        }
        return packet
    }

    /**
     * Relative packets never set flag 1 and send no extra contacts.
     */
    private fun createTouchInputPacketRelative(motionEvent: ScreenShareMotionEvent): ByteBuffer {
        CustomLogger.d("INPUT KEYBOARD", "createTouchInputPacketRelative called ")
        var iFlags = 0

        if (motionEvent.action != android.view.MotionEvent.ACTION_DOWN &&
            android.view.MotionEvent.ACTION_CANCEL != motionEvent.action &&
            android.view.MotionEvent.ACTION_UP != motionEvent.action &&
            android.view.MotionEvent.ACTION_MOVE != motionEvent.action
        ) {
            // If an unknown action is happening, return a broken package to be ignored.
            return ByteBuffer.wrap(ByteArray(0))
        }

        var iPosX = motionEvent.x
        var iPosY = motionEvent.y

        // Keeps only the low 32 bits of the millisecond clock, so the value wraps and can be
        // negative.
        val ts = System.currentTimeMillis().toInt()

        if (motionEvent.action == android.view.MotionEvent.ACTION_DOWN) {
            iFlags = iFlags or Constants.PROTOCOL_SPCDSK_INP_TOUCH_FLAG_DOWN // touch down
        }

        if (android.view.MotionEvent.ACTION_UP == motionEvent.action ||
            android.view.MotionEvent.ACTION_CANCEL == motionEvent.action) {
            iFlags = iFlags or Constants.PROTOCOL_SPCDSK_INP_TOUCH_FLAG_UP // touch up

        }

        return createTouchInputPacket(iPosX, iPosY, iFlags, motionEvent.mainPointerId,
            ts, ArrayList())
    }

    /**
     * action is the raw getAction value. Its pointer-index bits are masked off, and a second
     * finger's down or up is handled as a down or up of that finger only.
     */
    private fun createTouchInputPacketAbsolute(motionEvent: ScreenShareMotionEvent): ByteBuffer {
        var iFlags = 0
        val masked = motionEvent.action and android.view.MotionEvent.ACTION_MASK
        // The finger that goes down or up; the other fingers only move (flag 1).
        val actionIndex = if (masked == android.view.MotionEvent.ACTION_POINTER_DOWN ||
            masked == android.view.MotionEvent.ACTION_POINTER_UP) {
            (motionEvent.action and android.view.MotionEvent.ACTION_POINTER_INDEX_MASK) shr
                    android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT
        } else -1
        val action = when (masked) {
            android.view.MotionEvent.ACTION_POINTER_DOWN -> android.view.MotionEvent.ACTION_DOWN
            android.view.MotionEvent.ACTION_POINTER_UP -> android.view.MotionEvent.ACTION_UP
            else -> masked
        }

        // If an unknown action is happening, return a broken package to be ignored.
        if (action != android.view.MotionEvent.ACTION_DOWN &&
            android.view.MotionEvent.ACTION_UP != action &&
            android.view.MotionEvent.ACTION_MOVE != action &&
            android.view.MotionEvent.ACTION_CANCEL != action) {
            return ByteBuffer.wrap(ByteArray(0))
        }

        val iPosX: Int = motionEvent.x
        val iPosY: Int = motionEvent.y

        val ts = System.currentTimeMillis().toInt()

        // Flag 1 is set for every action; down adds 2, up and cancel add 4.
        when(action) {
            android.view.MotionEvent.ACTION_DOWN -> {
                iFlags = iFlags or Constants.PROTOCOL_SPCDSK_INP_TOUCH_FLAG_DOWN or Constants.PROTOCOL_SPCDSK_INP_TOUCH_FLAG_ABSOLUTE
            }
            android.view.MotionEvent.ACTION_UP,
            android.view.MotionEvent.ACTION_CANCEL -> {
                iFlags = iFlags or Constants.PROTOCOL_SPCDSK_INP_TOUCH_FLAG_UP or Constants.PROTOCOL_SPCDSK_INP_TOUCH_FLAG_ABSOLUTE
            }
            else -> {
                iFlags = iFlags or Constants.PROTOCOL_SPCDSK_INP_TOUCH_FLAG_ABSOLUTE
            }
        }

        val vContactDataAdditional = mutableListOf<TouchContactDataProtocol>()

        // At most 7 contacts fit into the packet.
        motionEvent.pointerList.forEachIndexed { index, pointer ->
            if (index < 7) {
                // Index 0 is the primary pointer, so it is also sent as a contact. Every contact
                // gets the action's flags, except that a second finger's down or up leaves the
                // other contacts moving.
                vContactDataAdditional.add(
                    TouchContactDataProtocol(
                        pointer.pointerId,
                        pointer.point.x,
                        pointer.point.y,
                        if (actionIndex < 0 || index == actionIndex) iFlags else Constants.PROTOCOL_SPCDSK_INP_TOUCH_FLAG_ABSOLUTE
                    )
                )
            }
        }

        return createTouchInputPacket(iPosX, iPosY, if (actionIndex <= 0) iFlags else Constants.PROTOCOL_SPCDSK_INP_TOUCH_FLAG_ABSOLUTE,
            motionEvent.mainPointerId, ts, vContactDataAdditional)
    }

    private fun createTouchInputPacket(
        iPosX: Int,
        iPosY: Int,
        iFlags: Int,
        primaryPointerId: Int,
        iTs: Int,
        vContactDataAdditional: List<TouchContactDataProtocol>
    ): ByteBuffer {

        val headerType = Constants.HeaderType.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_EVT_INPUT_TOUCH
        // Zero, because the contacts sit inside the fixed 128-byte array.
        val countFollowing = 0

        val headerProtocol = HeaderProtocol()
        headerProtocol.setHeaderType(headerType)
        headerProtocol.setCountByteDataFollowingHeader(countFollowing)
        headerProtocol.setTouchX(iPosX)
        headerProtocol.setTouchY(iPosY)

        CustomLogger.d("test", "onTouchEvent X: $iPosX Y: $iPosY  resX: $viewResX resY: $viewResY")

        headerProtocol.setTouchResX(viewResX)
        headerProtocol.setTouchResY(viewResY)
        headerProtocol.setTouchFlag(iFlags, primaryPointerId)
        headerProtocol.setTimeStamp(iTs)

        // With no contacts, the count field keeps the zero of the fresh array.
        if (vContactDataAdditional.isNotEmpty()) {
            headerProtocol.setTouchCountContactsAdditional(vContactDataAdditional.size)
            for ((iCount, additionalTouchData) in vContactDataAdditional.withIndex()) {
                headerProtocol.setTouchContactDataMultiTouch(iCount, additionalTouchData)
            }
        }
        return ByteBuffer.wrap(headerProtocol.raw)
    }
}
