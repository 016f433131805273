/*
 * Static helpers that build and parse big-endian values, compare byte ranges and format hex dumps
 * for the USB channel's protocol messages and logging. shortToBytes and readUnsignedShort use the
 * same byte order, so a value written by one reads back with the other.
 */
package app.rennerix;

public class ByteUtils {

    public static int readUnsignedByte(byte[] bytes, int offset) {
        return bytes[offset] & 0xff;
    }

    /**
     * Reads the high byte first, so the result is always in 0..65535; bytes 0x01 0x02 give 258.
     * offset + 1 must lie inside the array.
     */
    public static int readUnsignedShort(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xff) << 8) + (bytes[offset + 1] & 0xff);
    }

    /**
     * Big-endian like readUnsignedShort, but the sum lands in a signed int, so a first byte of
     * 0x80 or more gives a negative value; FF 00 00 00 yields -16777216.
     */
    public static int readInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xff) << 24) +
                ((bytes[offset + 1] & 0xff) << 16) +
                ((bytes[offset + 2] & 0xff) << 8) +
                (bytes[offset + 3] & 0xff);
    }
    /**
     * Here len is an end index, not a count. Bytes from offset to len - 1 print as two-digit
     * uppercase hex, each followed by a space. Past 40 bytes only the first 30 and last 10 appear,
     * joined by "......"; offset 0, len 100 shows bytes 0-29 then 90-99.
     */
    public static String toHexString(byte[] bytes, int offset, int len) {
        StringBuffer sb = new StringBuffer(bytes.length);
        final int MAGIC_LENGTH = 40;
        if (len - offset > MAGIC_LENGTH) {
            for (int i = offset, max = offset + MAGIC_LENGTH - 10; i < max; i++) {
                String hexString = Integer.toHexString(bytes[i] & 0xFF);
                if (hexString.length() < 2) {
                    sb.append(0); // 得到一位的16进制数,补0
                }
                sb.append(hexString.toUpperCase());// 大写
                sb.append(" ");
            }
            sb.append("......");

            for (int i = len - 10, max = len; i < max; i++) {
                String hexString = Integer.toHexString(bytes[i] & 0xFF);
                if (hexString.length() < 2) {
                    sb.append(0); // 得到一位的16进制数,补0
                }
                sb.append(hexString.toUpperCase());// 大写
                sb.append(" ");
            }
        } else {
            for (int i = offset; i < len; i++) {
                String hexString = Integer.toHexString(bytes[i] & 0xFF);
                if (hexString.length() < 2) {
                    sb.append(0); // 得到一位的16进制数,补0
                }
                sb.append(hexString.toUpperCase());// 大写
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * The same array object gives true before any range check; a range running past either end
     * gives false instead of an exception.
     */
    public static boolean regionEquals(byte[] a, int aOffset, byte[] b, int bOffset, int len) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }

        if (aOffset + len > a.length || bOffset + len > b.length) {
            return false;
        }

        for (int i = 0; i < len; i++) {
            if ((a[aOffset + i] & 0xFF) != (b[bOffset + i] & 0xFF)) {
                return false;
            }
        }

        return true;
    }

    public static void logBytes(String tag, int count, String msg) {
    }

    public static void logMessage(String tag, String msg) {
    }

    public static byte[] intToBytes(int value){
        byte[] src = new byte[4];
        src[0] =  (byte) ((value>>24) & 0xFF);
        src[1] =  (byte) ((value>>16) & 0xFF);
        src[2] =  (byte) ((value>>8)  & 0xFF);
        src[3] =  (byte) (value & 0xFF);
        return src;
    }

    /**
     * Keeps only the low 16 bits, high byte first; 0x12345 becomes {0x23, 0x45}.
     */
    public static byte[] shortToBytes(int value) {
        byte[] src = new byte[2];
        src[1] =  (byte) (value & 0xFF);
        src[0] =  (byte) ((value >> 8) & 0xFF);
        return src;
    }
}
