/*
 * Wraps one 128-byte little-endian packet header in a fixed ByteBuffer that is read and written
 * through absolute offsets. The first 8 bytes hold the type and the count of data bytes. From byte
 * 8 on, each header type lays out its own fields at the same offsets, so the fields of different
 * types overlap. The getters therefore make sense only for the type stored in the header. Enum
 * fields are stored as ordinals and mapped back with a fallback for values out of range.
 */
package ph.dorrorex.httpwww.dorrorex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The fixed 128-byte header of every packet on the display TCP stream (little endian). Bytes 0-7
 * are common: header type (ordinal of CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE) and count of data
 * bytes following the header. The rest holds the fields of the header type.
 */
public class PROTOCOL_SPCDSK_SMPL_HEADER
{
    /**
     * Every packet header is this size, whatever its type.
     */
    public static final int SIZE = 128;

    private static final int OFS_TYPE = 0;
    private static final int OFS_COUNT_DATA = 4;
    /**
     * Body fields are placed relative to byte 8, so the framebuffer width, for example, sits at
     * byte 12.
     */
    private static final int OFS_BODY = 8;

    // framebuffer
    private static final int OFS_FB_COMPRESSION = OFS_BODY;
    private static final int OFS_FB_WIDTH = OFS_BODY + 4;
    private static final int OFS_FB_HEIGHT = OFS_BODY + 8;
    private static final int OFS_FB_PITCH = OFS_BODY + 12;
    private static final int OFS_FB_RECT_LEFT = OFS_BODY + 16;
    private static final int OFS_FB_RECT_TOP = OFS_BODY + 20;
    private static final int OFS_FB_RECT_RIGHT = OFS_BODY + 24;
    private static final int OFS_FB_RECT_BOTTOM = OFS_BODY + 28;
    private static final int OFS_FB_JPEG_QUALITY = OFS_BODY + 32;
    private static final int OFS_FB_JPEG_SUBSAMPLING = OFS_BODY + 36;
    /**
     * Fragment info is the last framebuffer field, at bytes 48 to 51.
     */
    private static final int OFS_FB_FRAGMENT = OFS_BODY + 40;

    // touch (same layout as the screen-share plugin's HeaderProtocol): flags and primary pointer id
    // share one 4-byte slot; up to 7 more contacts of 12 bytes each follow
    private static final int OFS_TOUCH_X = OFS_BODY;
    private static final int OFS_TOUCH_Y = OFS_BODY + 4;
    private static final int OFS_TOUCH_RES_X = OFS_BODY + 8;
    private static final int OFS_TOUCH_RES_Y = OFS_BODY + 12;
    private static final int OFS_TOUCH_FLAG = OFS_BODY + 16;
    /**
     * Flags take bytes 24 and 25 and the pointer id bytes 26 and 27, two shorts in one int-sized
     * slot.
     */
    private static final int OFS_TOUCH_POINTER_ID = OFS_BODY + 18;
    /**
     * The timestamp is at byte 28. The touch, pen, mouse and keyboard layouts leave that slot
     * free, but in the framebuffer layout it is the update rect's left edge.
     */
    private static final int OFS_TIMESTAMP = OFS_BODY + 20;
    private static final int OFS_TOUCH_COUNT_ADDITIONAL = OFS_BODY + 24;
    /**
     * Contacts start at byte 36. Seven contacts end at byte 120; an index of 7 would reach past
     * byte 128 and throw IndexOutOfBoundsException.
     */
    private static final int OFS_TOUCH_CONTACTS = OFS_BODY + 28;
    public static final int TOUCH_CONTACT_SIZE = 12;

    // pen
    private static final int OFS_PEN_X = OFS_BODY;
    private static final int OFS_PEN_Y = OFS_BODY + 4;
    private static final int OFS_PEN_RES_X = OFS_BODY + 8;
    private static final int OFS_PEN_RES_Y = OFS_BODY + 12;
    private static final int OFS_PEN_PRESSURE = OFS_BODY + 16;
    private static final int OFS_PEN_CONTACT = OFS_BODY + 24;

    // mouse
    private static final int OFS_MOUSE_BUTTON_FLAG = OFS_BODY;
    private static final int OFS_MOUSE_BUTTON_DATA = OFS_BODY + 4;
    private static final int OFS_MOUSE_X = OFS_BODY + 8;
    private static final int OFS_MOUSE_Y = OFS_BODY + 12;
    private static final int OFS_MOUSE_FLAG = OFS_BODY + 16;

    // keyboard (as HeaderProtocol: key code, scan code, flags, time), then the UTF-32 code point
    private static final int OFS_KEY_CODE = OFS_BODY;
    private static final int OFS_KEY_FLAGS = OFS_BODY + 8;
    private static final int OFS_KEY_UNICODE = OFS_BODY + 16;

    // visibility, ping, orientation
    private static final int OFS_VISIBILITY = OFS_BODY;
    private static final int OFS_PING_OPTION = OFS_BODY;
    /**
     * Visibility, ping option and orientation all sit at byte 8; a header carries only one of
     * them.
     */
    private static final int OFS_ORIENTATION = OFS_BODY;

    // display connect request
    private static final int OFS_REQ_RES_X = OFS_BODY;
    private static final int OFS_REQ_RES_Y = OFS_BODY + 4;
    private static final int OFS_REQ_FPS = OFS_BODY + 8;
    private static final int OFS_REQ_JPEG_QUALITY = OFS_BODY + 12;
    private static final int OFS_REQ_JPEG_SUBSAMPLING = OFS_BODY + 16;

    /**
     * The buffer is made once; setByteArrayData overwrites it in place instead of replacing it.
     */
    private final ByteBuffer m_Buffer = ByteBuffer.allocate(SIZE).order(ByteOrder.LITTLE_ENDIAN);

    /**
     * Returns the buffer's backing array, not a copy, so writes to the array change this header.
     */
    public byte[] getByteArrayData() { return m_Buffer.array(); }

    /** Takes the first 128 bytes of data (fewer leave the rest zero). */
    public void setByteArrayData(byte[] data)
    {
        byte[] target = m_Buffer.array();
        // Clearing first means that a short input, say 40 bytes, leaves bytes 40 to 127 zero
        // rather than holding fields from an earlier packet.
        java.util.Arrays.fill(target, (byte) 0);
        System.arraycopy(data, 0, target, 0, Math.min(data.length, SIZE));
    }

    private static <E extends Enum<E>> E _enum(E[] values, int ordinal, E fallback)
    {
        // An ordinal outside the enum, for example 99 or -1, gives the fallback instead of
        // throwing.
        return (ordinal >= 0 && ordinal < values.length) ? values[ordinal] : fallback;
    }

    public CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE getHeaderType()
    {
        return _enum(CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.values(), m_Buffer.getInt(OFS_TYPE),
                CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE_UNDEFINED);
    }
    /**
     * The ordinal is what goes on the wire, so reordering the enum's constants changes the values
     * sent.
     */
    public void setHeaderType(CONST.PROTOCOL_SPCDSK_SMPL_HEADER_TYPE type) { m_Buffer.putInt(OFS_TYPE, type.ordinal()); }

    public int getCountbyteDataFollowingHeader() { return m_Buffer.getInt(OFS_COUNT_DATA); }
    public void setCountbyteDataFollowingHeader(int count) { m_Buffer.putInt(OFS_COUNT_DATA, count); }

    public int getTimeStamp() { return m_Buffer.getInt(OFS_TIMESTAMP); }
    public void setTimeStamp(int timeStamp) { m_Buffer.putInt(OFS_TIMESTAMP, timeStamp); }

    // framebuffer
    public CONST.PROTOCOL_SPCDSK_SMPL_COMPRESSION_TYPE getCompressionType()
    {
        // An unknown compression value reads as PROTOCOL_SPCDSK_SMPL_MAX.
        return _enum(CONST.PROTOCOL_SPCDSK_SMPL_COMPRESSION_TYPE.values(), m_Buffer.getInt(OFS_FB_COMPRESSION),
                CONST.PROTOCOL_SPCDSK_SMPL_COMPRESSION_TYPE.PROTOCOL_SPCDSK_SMPL_MAX);
    }
    public void setCompressionType(CONST.PROTOCOL_SPCDSK_SMPL_COMPRESSION_TYPE type) { m_Buffer.putInt(OFS_FB_COMPRESSION, type.ordinal()); }
    public int getFrameBufferWidth() { return m_Buffer.getInt(OFS_FB_WIDTH); }
    public int getFrameBufferHeight() { return m_Buffer.getInt(OFS_FB_HEIGHT); }
    public int getFrameBufferPitch() { return m_Buffer.getInt(OFS_FB_PITCH); }
    public void setFrameBuffer(int width, int height, int pitch)
    {
        m_Buffer.putInt(OFS_FB_WIDTH, width);
        m_Buffer.putInt(OFS_FB_HEIGHT, height);
        m_Buffer.putInt(OFS_FB_PITCH, pitch);
    }
    public int getUpdateRectLeft() { return m_Buffer.getInt(OFS_FB_RECT_LEFT); }
    public int getUpdateRectTop() { return m_Buffer.getInt(OFS_FB_RECT_TOP); }
    public int getUpdateRectRight() { return m_Buffer.getInt(OFS_FB_RECT_RIGHT); }
    public int getUpdateRectBottom() { return m_Buffer.getInt(OFS_FB_RECT_BOTTOM); }
    public void setUpdateRect(int left, int top, int right, int bottom)
    {
        m_Buffer.putInt(OFS_FB_RECT_LEFT, left);
        m_Buffer.putInt(OFS_FB_RECT_TOP, top);
        m_Buffer.putInt(OFS_FB_RECT_RIGHT, right);
        m_Buffer.putInt(OFS_FB_RECT_BOTTOM, bottom);
    }
    public int getJpegQuality() { return m_Buffer.getInt(OFS_FB_JPEG_QUALITY); }
    public CONST.TJSAMP getJpegSubsampling()
    {
        // An unknown subsampling value reads as TJSAMP_411.
        return _enum(CONST.TJSAMP.values(), m_Buffer.getInt(OFS_FB_JPEG_SUBSAMPLING), CONST.TJSAMP.TJSAMP_411);
    }
    public void setJpeg(int quality, CONST.TJSAMP subsampling)
    {
        m_Buffer.putInt(OFS_FB_JPEG_QUALITY, quality);
        m_Buffer.putInt(OFS_FB_JPEG_SUBSAMPLING, subsampling.ordinal());
    }
    /** 0: the fragment is a whole frame; 1: one of a set of 4 fragments. */
    public int getFragmentInfo() { return m_Buffer.getInt(OFS_FB_FRAGMENT); }
    public void setFragmentInfo(int fragmentInfo) { m_Buffer.putInt(OFS_FB_FRAGMENT, fragmentInfo); }

    // visibility, ping, orientation
    public int getVisibility() { return m_Buffer.getInt(OFS_VISIBILITY); }
    public void setVisibility(int visibility) { m_Buffer.putInt(OFS_VISIBILITY, visibility); }
    public int getPingOption() { return m_Buffer.getInt(OFS_PING_OPTION); }
    public void setPingOption(int pingOption) { m_Buffer.putInt(OFS_PING_OPTION, pingOption); }
    public int getOrientation() { return m_Buffer.getInt(OFS_ORIENTATION); }
    public void setOrientation(int orientation) { m_Buffer.putInt(OFS_ORIENTATION, orientation); }

    // touch
    public int getTouchX() { return m_Buffer.getInt(OFS_TOUCH_X); }
    public int getTouchY() { return m_Buffer.getInt(OFS_TOUCH_Y); }
    public void setTouchX(int x) { m_Buffer.putInt(OFS_TOUCH_X, x); }
    public void setTouchY(int y) { m_Buffer.putInt(OFS_TOUCH_Y, y); }
    public void setTouchResX(int resX) { m_Buffer.putInt(OFS_TOUCH_RES_X, resX); }
    public void setTouchResY(int resY) { m_Buffer.putInt(OFS_TOUCH_RES_Y, resY); }
    /**
     * The short is widened with its sign: stored flags of 0x8000 read as -32768.
     */
    public int getTouchFlag() { return m_Buffer.getShort(OFS_TOUCH_FLAG); }
    public void setTouchFlag(int flags, int pointerId)
    {
        // Both values keep only their low 16 bits.
        m_Buffer.putShort(OFS_TOUCH_FLAG, (short) flags);
        m_Buffer.putShort(OFS_TOUCH_POINTER_ID, (short) pointerId);
    }
    public int getTouchCountContactsAdditional() { return m_Buffer.getInt(OFS_TOUCH_COUNT_ADDITIONAL); }
    public void setTouchCountContactsAdditional(int count) { m_Buffer.putInt(OFS_TOUCH_COUNT_ADDITIONAL, count); }
    public void setTouchContactDataMultiTouch(int index, PROTOCOL_SCPDSK_NET_SMPL_TOUCH_CONTACT_DATA contact)
    {
        // The offset is 36 + index * 12, so index 2 writes bytes 60 to 71.
        contact.writeTo(m_Buffer, OFS_TOUCH_CONTACTS + index * TOUCH_CONTACT_SIZE);
    }
    public PROTOCOL_SCPDSK_NET_SMPL_TOUCH_CONTACT_DATA getTouchContactDataMultiTouch(int index)
    {
        return PROTOCOL_SCPDSK_NET_SMPL_TOUCH_CONTACT_DATA.readFrom(m_Buffer, OFS_TOUCH_CONTACTS + index * TOUCH_CONTACT_SIZE);
    }

    // pen
    public void setPenX(float x) { m_Buffer.putFloat(OFS_PEN_X, x); }
    public void setPenY(float y) { m_Buffer.putFloat(OFS_PEN_Y, y); }
    public void setPenResX(int resX) { m_Buffer.putInt(OFS_PEN_RES_X, resX); }
    public void setPenResY(int resY) { m_Buffer.putInt(OFS_PEN_RES_Y, resY); }
    public void setPenPressure(float pressure) { m_Buffer.putFloat(OFS_PEN_PRESSURE, pressure); }
    /**
     * The contact flag is at byte 32, after the pressure at 24 to 27 and the timestamp slot at 28.
     */
    public void setPenIsContact(int contact) { m_Buffer.putInt(OFS_PEN_CONTACT, contact); }

    // mouse
    public void setMouseButtonFlag(int flag) { m_Buffer.putInt(OFS_MOUSE_BUTTON_FLAG, flag); }
    public void setMouseButtonData(int data) { m_Buffer.putInt(OFS_MOUSE_BUTTON_DATA, data); }
    public void setMouseX(int x) { m_Buffer.putInt(OFS_MOUSE_X, x); }
    public void setMouseY(int y) { m_Buffer.putInt(OFS_MOUSE_Y, y); }
    public void setMouseFlag(int flag) { m_Buffer.putInt(OFS_MOUSE_FLAG, flag); }

    // keyboard
    public int getKeyCode() { return m_Buffer.getInt(OFS_KEY_CODE); }
    public int getKeyFlags() { return m_Buffer.getInt(OFS_KEY_FLAGS); }
    public int getKeyUnicode() { return m_Buffer.getInt(OFS_KEY_UNICODE); }
    public void setKeyboard(int keyCode, int flags, int unicode)
    {
        // Key code at byte 8, flags at 16 and code point at 24. Byte 12 is not written here, so
        // whatever it held before stays.
        m_Buffer.putInt(OFS_KEY_CODE, keyCode);
        m_Buffer.putInt(OFS_KEY_FLAGS, flags);
        m_Buffer.putInt(OFS_KEY_UNICODE, unicode);
    }

    // display connect request
    public void setDisplayRequest(int resX, int resY, int fps, int jpegQuality, CONST.TJSAMP subsampling)
    {
        m_Buffer.putInt(OFS_REQ_RES_X, resX);
        m_Buffer.putInt(OFS_REQ_RES_Y, resY);
        m_Buffer.putInt(OFS_REQ_FPS, fps);
        m_Buffer.putInt(OFS_REQ_JPEG_QUALITY, jpegQuality);
        // The subsampling is sent as its enum ordinal, as in setJpeg.
        m_Buffer.putInt(OFS_REQ_JPEG_SUBSAMPLING, subsampling.ordinal());
    }
    public int getDisplayRequestResX() { return m_Buffer.getInt(OFS_REQ_RES_X); }
    public int getDisplayRequestResY() { return m_Buffer.getInt(OFS_REQ_RES_Y); }
}
