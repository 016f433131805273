/*
 * Converts between ints and little-endian byte arrays of one, two or four bytes.
 */
package util.bytes;

public class ByteConverter {

    /**
     * 把无符号int转换为byte[]
     */
    public static byte[] toBytes(int value, int size) {
        byte[] bytes = new byte[size];
        // Any size other than 1 or 2 writes four bytes, so it needs a size of at least four. For
        // example, toBytes(0x1234, 2) gives {0x34, 0x12}.
        if (size == 1) {
            bytes[0] = (byte) (value & 0xff);
        } else if (size == 2) {
            bytes[0] = (byte) (value & 0xff);
            bytes[1] = (byte) ((value & 0xff00) >> 8);
        } else {
            bytes[0] = (byte) (value & 0xff);
            bytes[1] = (byte) ((value & 0xff00) >> 8);
            bytes[2] = (byte) ((value & 0xff0000) >> 16);
            bytes[3] = (byte) ((value & 0xff000000) >> 24);
        }
        return bytes;
    }

    /**
     * 把byte[]转换为无符号int
     */
    public static int fromBytes(byte[] b) {
        if (b.length == 1) {
            return (b[0] & 0xff);
        } else if (b.length == 2) {
            // Masking after the shift drops the sign bits of a negative byte: (byte) 0x80 shifted
            // left by 8 gives 0xFFFF8000, and the mask leaves 0x8000.
            return (b[0] & 0xff) | (b[1] << 8 & 0xff00);
        } else {
            // Any length other than 1 or 2 reads the first four bytes. A top byte of 0x80 or more
            // gives a negative int.
            return (b[0] & 0xff) | (b[1] << 8 & 0xff00) | (b[2] << 16 & 0xff0000) | (b[3] << 24 & 0xff000000);
        }
    }
}
