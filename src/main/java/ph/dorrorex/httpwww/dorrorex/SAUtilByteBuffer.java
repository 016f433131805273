/*
 * Reads and writes little-endian signed and unsigned integers, floats and UTF-16LE text on a
 * caller's ByteBuffer. Each call first switches the buffer to little-endian, and that order stays
 * on the buffer after the call returns. Overloads without an index are relative and advance the
 * buffer position; those taking an index are absolute and leave the position unchanged. Unsigned
 * getters widen to the next larger Java type and mask off sign extension, while unsigned setters
 * keep only the low bits of the given width. Running past the limit throws the standard ByteBuffer
 * underflow, overflow or index exceptions.
 */
package ph.dorrorex.httpwww.dorrorex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

class SAUtilByteBuffer {
    public static byte  getSignedByte(ByteBuffer buffer){
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer.get();
    }

    public static void  setSignedByte(ByteBuffer buffer, byte data){
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(data);
    }

    public static byte  getSignedByte(ByteBuffer buffer, int index){
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer.get(index);
    }

    public static void  setSignedByte(ByteBuffer buffer, int index, byte data){
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(index, data);
    }

    public static short  getUnsignedByte(ByteBuffer buffer){
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Masking with 0xFF undoes sign extension, so a stored 0xFF reads as 255 here but as -1
        // from getSignedByte.
        return (short) (0xFF & ((short)buffer.get()));
    }

    public static void  setUnsignedByte(ByteBuffer buffer, int data){
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Only the low 8 bits are written, so 300 is stored as 300 & 0xFF = 44.
        buffer.put((byte) (data & 0xFF));
    }

    public static short  getUnsignedByte(ByteBuffer buffer, int index){
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return (short) (0xFF & ((short)buffer.get(index)));
    }

    public static void  setUnsignedByte(ByteBuffer buffer, int index, int data){
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(index, (byte) (data & 0xFF));
    }

    public static short  getSignedShort(ByteBuffer buffer){
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Little-endian means bytes 0x34 then 0x12 read as 0x1234.
        return buffer.getShort();
    }

    public static void  setSignedShort(ByteBuffer buffer, short data){
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(data);
    }

    public static short  getSignedShort(ByteBuffer buffer, int index){
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer.getShort(index);
    }

    public static void  setSignedShort(ByteBuffer buffer, int index, short data){
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(index, data);
    }

    public static int  getUnsignedShort(ByteBuffer buffer){
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Bytes FF FF give -1 as a short, which the mask turns into 65535.
        return 0xFFFF & ((int)buffer.getShort());
    }

    public static void  putUnsignedShort(ByteBuffer buffer, int data){
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Values above 65535 are truncated to their low 16 bits; 70000 is written as 4464.
        buffer.putShort((short) (data & 0xFFFF));
    }

    public static int  getUnsignedShort(ByteBuffer buffer, int index){
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return 0xFFFF & ((int)buffer.getShort(index));
    }

    public static void  setUnsignedShort(ByteBuffer buffer, int index, int data){
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(index, (short) (data & 0xFFFF));
    }

    public static int  getSignedInt(ByteBuffer buffer){
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer.getInt();
    }

    public static void  setSignedInt(ByteBuffer buffer, int data){
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(data);
    }

    public static void  setSignedLong(ByteBuffer buffer, long data){
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putLong(data);
    }

    public static void  setShort(ByteBuffer buffer, short data){
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(data);
    }

    /**
     * Writes two bytes per UTF-16 code unit with no byte-order mark, length prefix or terminator,
     * so the reader must know the length, e.g. "ab" writes 61 00 62 00.
     */
    public static void  setString(ByteBuffer buffer, String data){
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        byte[] b_data = data.getBytes(Charset.forName("UTF-16LE"));
        buffer.put(b_data);
    }

    public static void  setFloat(ByteBuffer buffer, float data){
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putFloat(data);
    }

    public static float  getFloat(ByteBuffer buffer){
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer.getFloat();
    }

    public static int  getSignedInt(ByteBuffer buffer, int index){
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer.getInt(index);
    }

    public static void  setSignedInt(ByteBuffer buffer, int index, int data){
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(index, data);
    }

    public static long  getUnsignedInt(ByteBuffer buffer){
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Widening to long before masking keeps the full unsigned range, so FF FF FF FF reads as
        // 4294967295.
        return 0xFFFFFFFFL & ((long)buffer.getInt());
    }

    public static void  setUnsignedInt(ByteBuffer buffer, long data){
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Only the low 32 bits of data are kept.
        buffer.putInt((int)(data & 0xFFFFFFFFL));
    }

    public static long  getUnsignedInt(ByteBuffer buffer, int index){
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return 0xFFFFFFFFL & ((long)buffer.getInt(index));
    }

    public static void  setUnsignedInt(ByteBuffer buffer, int index, long data){
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(index, (int)(data & 0xFFFFFFFFL));
    }
}
