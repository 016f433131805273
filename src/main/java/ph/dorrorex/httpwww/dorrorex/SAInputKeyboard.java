package ph.dorrorex.httpwww.dorrorex;

import android.view.KeyEvent;

import java.nio.ByteBuffer;

/**
 * Builds keyboard input packets. Hardware packets carry the Android key code and the stroke flags
 * the caller passes (0 down, 2 up, 0x8000 down and up, 0x10000 down and up from the on-screen
 * keyboard); software packets carry one UTF-32 code point typed on the on-screen keyboard.
 */
class SAInputKeyboard
{
    static final int KEY_FLAG_UNICODE = 0x4;

    ByteBuffer CreatePacketKeyboardHardware(int keyCode, int flags)
    {
        return _createPacket(keyCode, flags, 0);
    }

    ByteBuffer CreatePacketKeyboardSoftware(int utf32CodePoint)
    {
        return _createPacket(0, KEY_FLAG_UNICODE, utf32CodePoint);
    }

    private ByteBuffer _createPacket(int keyCode, int flags, int unicode)
    {
        PROTOCOL_SPCDSK_SMPL_HEADER txHeader = new PROTOCOL_SPCDSK_SMPL_HEADER();
        txHeader.setHeaderType(CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_EVT_INPUT_KEYBOARD);
        txHeader.setCountbyteDataFollowingHeader(0);
        txHeader.setKeyboard(keyCode, flags, unicode);
        return ByteBuffer.wrap(txHeader.getByteArrayData());
    }

    /** Keys sent as one stroke on key-up only (Caps Lock, as in the screen-share plugin). */
    static boolean IsKeyStrokeOnlyKeyUp(int keyCode)
    {
        return KeyEvent.KEYCODE_CAPS_LOCK == keyCode;
    }

    /** Editing keys that are sent as key strokes while the on-screen keyboard is shown. */
    static boolean IsKeyStrokeOskForcedKeyStroke(int keyCode)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_FORWARD_DEL:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_TAB:
            case KeyEvent.KEYCODE_ESCAPE:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return true;
            default:
                return false;
        }
    }

    /** Keys the phone keeps for itself (they are forwarded but not consumed). */
    static boolean IsKeySystemKey(int keyCode)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_APP_SWITCH:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_SEARCH:
                return true;
            default:
                return false;
        }
    }
}
