/*
 * Builds and parses packets for one channel. Each packet is a 20-byte header between two fixed
 * magic markers, holding channel, type, kind, source, target, id and payload length, followed by
 * the payload and usually a CRC-32 over header and payload. encodeData numbers data packets from a
 * counter that runs from 1 to Integer.MAX_VALUE and then wraps to 1. The ack, id-list and simple
 * encoders reuse buildHeader with their own kind values. On receipt, parseFrames cuts a buffer
 * into Frame objects, and findMissingIds, findLostIds, rangeIds and compareIds treat ids as
 * wrapping, so gaps and order across the wrap come out right.
 */
package app.rennerix;

import app.util.AppLog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

public class PacketCodec {

    private static final String TAG = "i";

    /**
     * Written into the two ChanId bytes of every header; parseFrames does not check it.
     */
    private int channelId;
    /**
     * Last data id handed out; it is 0 until the first encodeData call, so the first data packet
     * gets id 1.
     */
    private int sequence = 0;

    public PacketCodec(int channelId) {
        this.channelId = channelId;
    }

    private int getChannelId() {
        return channelId;
    }

    /**
     * Only len bytes of data are copied, so data may be longer than the payload; a data array
     * shorter than len makes System.arraycopy throw. The frame is kind 0 and gets a fresh id from
     * nextSequence, so every call uses up one id.
     */
    public byte[] encodeData(int type, int sourceId, int targetId, byte[] data, int len) {
        byte[] header = buildHeader(type, sourceId, targetId, nextSequence(), len, 0);
        // [ HEAD ][ Data : len ][ CRC ]
        byte[] out = new byte[header.length + len + 4];
        int offset = 0;
        offset = copyBytes(header, out, offset);
        offset = copyBytes(data, out, offset, len);
        // The CRC covers header and payload only, and its 4 bytes are appended at offset, which
        // equals header.length + len here.
        int crc = crc32(out, 0, header.length + len);
        offset = copyBytes(ByteUtils.intToBytes(crc), out, offset);
        return out;
    }

    /**
     * An ack is kind 2 with no payload, and it echoes the acknowledged id in the Id field instead
     * of using a new sequence number.
     */
    public byte[] encodeAck(int sourceId, int targetId, int dataId) {
        byte[] header = buildHeader(0, sourceId, targetId, dataId, 0, 2);
        // [ HEAD ][ CRC ]
        byte[] out = new byte[header.length + 4];
        int offset = 0;
        offset = copyBytes(header, out, offset);
        int crc = crc32(out, 0, header.length);
        offset = copyBytes(ByteUtils.intToBytes(crc), out, offset);
        return out;
    }

    /**
     * Returns the ids after from up to and including to, e.g. from=3, to=6 gives [4, 5, 6]. It
     * returns null for ids below 1, for a span over MAX_IDS_PER_LIST, and for from >= to unless
     * the ids wrapped. It returns an empty list never, because from < to always adds at least one
     * id.
     */
    public ArrayList<Integer> rangeIds(int from, int to) {
        if (from < 1 || to < 1) {
            AppLog.warn(TAG, "invalid id");
            return null;
        }

        ArrayList<Integer> array = null;
        if (from < to) {
            if ((long) to - from > MAX_IDS_PER_LIST) {
                AppLog.warn(TAG, "id range too large: " + from + " - " + to);
                return null;
            }
            array = new ArrayList<>();
            for (int i = from + 1; i <= to; i++) {
                array.add(i);
            }
        } else if (from > Integer.MAX_VALUE - 100 && to < 100) {
            array = new ArrayList<>();
            // Ids wrapped around: count up to Integer.MAX_VALUE, then continue from 1
            for (long i = from + 1L; i <= Integer.MAX_VALUE; i++) {
                array.add((int) i);
            }
            for (int i = 1; i <= to; i++) {
                array.add(i);
            }
        }
        return array;
    }

    /**
     * An id list is kind 1 with Id 0, and its payload is 4 bytes per id, so len is ids.size()*4
     * and must fit the two-byte Len field.
     */
    public byte[] encodeIdList(int sourceId, int targetId, List<Integer> ids) {
        int len = ids.size() * 4;
        byte[] header = buildHeader(0, sourceId, targetId, 0, len, 1);
        // [ HEAD ][ Missing Ids ][ CRC ]
        byte[] out = new byte[header.length + len + 4];
        int offset = 0;
        offset = copyBytes(header, out, offset);
        for (Integer id : ids) {
            offset = copyBytes(ByteUtils.intToBytes(id), out, offset);
        }
        int crc = crc32(out, 0, header.length + len);
        offset = copyBytes(ByteUtils.intToBytes(crc), out, offset);
        return out;
    }

    /**
     * Gives the ids strictly between preId and nextId, e.g. 10 and 14 give [11, 12, 13]. It
     * returns null when there is no gap (consecutive, MAX to 1, or equal), when the gap exceeds
     * MAX_IDS_PER_LIST, or when nextId is lower without being a wrap.
     */
    public ArrayList<Integer> findLostIds(int preId, int nextId) {
        if (preId + 1 == nextId) {
            return null;
        } else if (preId == Integer.MAX_VALUE && nextId == 1) {
            return null;
        } else if (preId == nextId) {
            return null;
        }

        ArrayList<Integer> lostUsbDataIds = new ArrayList<Integer>();
        if (preId < nextId) {
            if ((long) nextId - preId - 1 > MAX_IDS_PER_LIST) {
                AppLog.warn(TAG, "getLostUsbDataIds, gap too large, preUsbDataId = "
                        + preId + ", nextUsbDataId = " + nextId);
                return null;
            }
            for (int j = preId + 1; j < nextId; j++) {
                lostUsbDataIds.add(j);
            }
        } else if (preId > Integer.MAX_VALUE - 100 && nextId < 100) {
            // Ids wrapped around: count up to Integer.MAX_VALUE, then continue from 1
            for (long j = preId + 1L; j <= Integer.MAX_VALUE; j++) {
                lostUsbDataIds.add((int) j);
            }
            for (int j = 1; j < nextId; j++) {
                lostUsbDataIds.add(j);
            }
        } else {
            AppLog.warn(TAG, "getLostUsbDataIds, error, preUsbDataId = "
                    + preId + ", nextUsbDataId = " + nextId);
            return null;
        }

        if (lostUsbDataIds.size() > 5) {
            AppLog.warn(TAG, "getLostUsbDataIds, lostIds = "
                    + lostUsbDataIds);
        }
        return lostUsbDataIds;
    }

    /**
     * Simple frames are kind 3 with Id 0 and no payload. Type 1 is sent as the bare 20-byte
     * header, which fits parseFrames, since it expects a trailing CRC only after type 0 frames.
     */
    public byte[] encodeSimple(int type, int sourceId, int targetId) {
        byte[] header = buildHeader(type, sourceId, targetId, 0, 0, 3);
        if (type == 1) {
            return header;
        }
        // [ HEAD ][ CRC ]
        byte[] out = new byte[header.length + 4];
        int offset = 0;
        offset = copyBytes(header, out, offset);
        int crc = crc32(out, 0, header.length);
        offset = copyBytes(ByteUtils.intToBytes(crc), out, offset);
        return out;
    }

    /**
     * Reads the Id field, which starts 12 bytes into a header placed at index 0 of data.
     */
    public int readId(byte[] data) {
        return ByteUtils.readInt(data, 12);
    }

    /**
     * Orders ids so that wrapped ids sort after ids near the top. For o1=MAX-5 and o2=3, o1 is
     * treated as earlier (-1), although a plain compare would call it later. Otherwise the sign of
     * o1 - o2 is returned.
     */
    public int compareIds(int o1, int o2) {
        if (o1 > o2) {
            if (o1 > Integer.MAX_VALUE - 100 && o2 < 100) {
                return -1;
            }
        } else if (o1 < o2) {
            if (o2 > Integer.MAX_VALUE - 100 && o1 < 100) {
                return 1;
            }
        }

        return o1 - o2;
    }

    /**
     * Every field is written at a fixed offset, in order 0, 4, 6, 7, 8, 10, 12, 16, 18, giving
     * HEADER_LENGTH bytes. parseFrames reads type, kind, src, dst, Id and Len back from the same
     * offsets.
     */
    private byte[] buildHeader(int type, int src, int dst, int id, int len, int kind) {
        // [ Magic : 4 ][ ChanId : 2 ][ Type : 1 ][ Kind : 1 ]
        // [ Src : 2 ][ Dst : 2 ][ Id : 4 ][ Len : 2 ][ Magic : 2 ]
        byte[] out = new byte[HEADER_LENGTH];
        int offset = 0;
        offset = copyBytes(HEADER_MAGIC, out, offset);
        offset = copyBytes(ByteUtils.shortToBytes(getChannelId()), out, offset);
        offset = putByte(type, out, offset);
        offset = putByte(kind, out, offset);
        offset = copyBytes(ByteUtils.shortToBytes(src), out, offset);
        offset = copyBytes(ByteUtils.shortToBytes(dst), out, offset);
        offset = copyBytes(ByteUtils.intToBytes(id), out, offset);
        offset = copyBytes(ByteUtils.shortToBytes(len), out, offset);
        offset = copyBytes(FOOTER_MAGIC, out, offset);
        return out;
    }

    /**
     * Returns the offset just past the copied bytes, so calls can be chained by passing the result
     * to the next call.
     */
    protected int copyBytes(byte[] src, byte[] dst, int offset, int len) {
        System.arraycopy(src, 0, dst, offset, len);
        return offset + len;
    }

    protected int copyBytes(byte[] src, byte[] dst, int offset) {
        return copyBytes(src, dst, offset, src.length);
    }

    /**
     * Only the low 8 bits of val are kept, so type and kind go on the wire as 0 to 255.
     */
    private int putByte(int val, byte[] dst, int offset) {
        dst[offset++] = (byte) val;
        return offset;
    }

    /**
     * Recomputes the CRC over buffer[offset, offset+len) and compares it with the 4 bytes stored
     * right after that range. A mismatch is logged with both values and the raw bytes, and false
     * is returned.
     */
    private boolean verifyCrc(byte[] buffer, int offset, int len) {
        int localCrc = crc32(buffer, offset, len);
        int crcOffset = offset + len;
        boolean fail = localCrc != ByteUtils.readInt(buffer, crcOffset);
        if (fail) {
            AppLog.debug(TAG, "CRC fail, original crc ="
                    + ByteUtils.toHexString(buffer, crcOffset, crcOffset + 4)
                    + ", inval = " + ByteUtils.readInt(buffer, crcOffset)
                    + ", local crc: "
                    + ByteUtils.toHexString(ByteUtils.intToBytes(localCrc), 0, 4)
                    + ", inval = " + localCrc);
            AppLog.debug(TAG, "CRC fail, off=" + offset + ", len=" + len + ", raw: "
                    + ByteUtils.toHexString(buffer, offset, crcOffset + 4));
        }
        return !fail;
    }

    /**
     * CRC32.getValue gives the checksum as a non-negative long, and the int cast keeps the same 32
     * bits for intToBytes and readInt. A new CRC32 is made on each call, so no state carries over
     * between packets.
     */
    private int crc32(byte[] buffer, int offset, int len) {
        CRC32 crc32 = new CRC32();
        crc32.update(buffer, offset, len);
        return (int) crc32.getValue();
    }

    /**
     * Pre-increments, so ids run 1, 2, ..., MAX_VALUE, then 1 again; 0 is never produced, which
     * keeps data ids apart from the Id 0 used by id-list and simple frames.
     */
    private int nextSequence() {
        if (sequence >= Integer.MAX_VALUE) {
            sequence = 1;
        } else {
            sequence++;
        }
        return sequence;
    }

    /**
     * Reads len bytes of buffer as back-to-back frames, optionally preceded by lastBuffer, the
     * bytes left from the previous read. Any framing, length or CRC failure returns null, and the
     * frames already collected are then dropped as well.
     */
    public List<Frame> parseFrames(byte[] buffer, int len, byte[] lastBuffer) {
        int offset = 0;
        List<Frame> result = new ArrayList<>();

        byte[] frameBuffer = buffer;
        int length = len;
        // Under a header's worth of new bytes, the frame can only be completed by putting
        // lastBuffer in front.
        if (length < HEADER_LENGTH) {
            // Less than a head
            // Append to a combined buffer
            AppLog.warn(TAG, "less than header length!");
            if (lastBuffer != null) {
                AppLog.warn(TAG, "append with the previous buffer: " + lastBuffer.length);
                byte[] newBuffer = new byte[lastBuffer.length + len];
                System.arraycopy(lastBuffer, 0, newBuffer, 0, lastBuffer.length);
                System.arraycopy(buffer, 0, newBuffer, lastBuffer.length, len);

                frameBuffer = newBuffer;
                length = lastBuffer.length + len;

            } else {
                return null;
            }
        }

        do {
            // No header magic at the start is taken to mean the buffer continues a frame begun in
            // lastBuffer. The combining is only done at offset 0; a bad header further on ends the
            // parse with null.
            if (!ByteUtils.regionEquals(frameBuffer, offset, HEADER_MAGIC, 0, HEADER_MAGIC.length)) {
                AppLog.warn(TAG, "found no header-start!");
                // combine with the previous buffer
                if (lastBuffer != null && offset == 0) {
                    AppLog.warn(TAG, "append with the previous buffer: " + lastBuffer.length);
                    byte[] newBuffer = new byte[lastBuffer.length + len];
                    System.arraycopy(lastBuffer, 0, newBuffer, 0, lastBuffer.length);
                    System.arraycopy(buffer, 0, newBuffer, lastBuffer.length, len);

                    frameBuffer = newBuffer;
                    length += lastBuffer.length;
                } else {
                    return null;
                }
            }

            if (!ByteUtils.regionEquals(frameBuffer, offset + HEADER_LENGTH - FOOTER_MAGIC.length,
                    FOOTER_MAGIC, 0, FOOTER_MAGIC.length)) {
                AppLog.warn(TAG, "found no header-end!");
                return null;
            }

            int type = ByteUtils.readUnsignedByte(frameBuffer, offset + 6);
            // Len
            int usbDataLength = ByteUtils.readUnsignedShort(frameBuffer, offset + 16);
            // dataEnd is an absolute index in frameBuffer, since it includes offset, so
            // totalLength is also the absolute start of the next frame.
            int dataEnd = HEADER_LENGTH + offset + usbDataLength;
            int totalLength;
            // Only type 0 carries a CRC after the data
            if (type == 0) {
                // Type 0 frames carry 4 CRC bytes after the payload; e.g. an 8-byte payload at
                // offset 0 gives dataEnd=28 and totalLength=32.
                totalLength = dataEnd + 4;
                if (length < totalLength) {
                    AppLog.warn(TAG, "less than data length!");
                    return null;
                }

                if (!verifyCrc(frameBuffer, offset, HEADER_LENGTH + usbDataLength)) {
                    AppLog.warn(TAG, "CRC check failure!");
                    return null;
                }
            } else {
                if (length < dataEnd) {
                    AppLog.warn(TAG, "less than data length!");
                    return null;
                }
                totalLength = dataEnd;
            }

            byte[] usbData = Arrays.copyOfRange(frameBuffer, offset + HEADER_LENGTH, dataEnd);

            int kind = ByteUtils.readUnsignedByte(frameBuffer, offset + 7);
            int sourceId = ByteUtils.readUnsignedShort(frameBuffer, offset + 8);
            int targetId = ByteUtils.readUnsignedShort(frameBuffer, offset + 10);
            // Id
            int usbDataId = ByteUtils.readInt(frameBuffer, offset + 12);

            Frame frame = new Frame(type,
                    sourceId,
                    targetId,
                    usbDataId,
                    usbDataLength,
                    kind,
                    usbData);
            result.add(frame);

            // Move to the next packet
            offset = totalLength;
        } while (length >= offset + HEADER_LENGTH);

        return result;
    }

    /**
     * A parsed packet.
     */
    public class Frame implements Comparable<Frame> {
        /**
         * Raw: src-dst
         */
        String pairKey;

        int type;
        int sourceId;
        int targetId;
        int dataId;

        int length;
        int kind;
        byte[] payload;

        public Frame(int type, int sourceId, int targetId,
                     int dataId, int len, int kind, byte[] payload) {
            this.type = type;
            this.sourceId = sourceId;
            this.targetId = targetId;
            this.dataId = dataId;
            this.length = len;
            this.kind = kind;
            this.payload = payload;
            this.pairKey = sourceId + "-" + targetId;
        }

        public String getKey() {
            return sourceId + "-" + targetId + "-" + dataId;
        }

        /**
         * Payload holds consecutive 4-byte ids, as written by encodeIdList. Null is returned when
         * the payload size does not match the Len value; frames from parseFrames always match.
         */
        public ArrayList<Integer> readPayloadIds() {
            // IdList
            if (payload == null || payload.length != length) {
                return null;
            }
            ArrayList<Integer> array = new ArrayList<>();
            for (int i = 0; i < length; i += 4) {
                int usbId = ByteUtils.readInt(payload, i);
                array.add(usbId);
            }
            return array;
        }

        /**
         * nextId and previousId step the same way nextSequence does, so MAX_VALUE is followed by 1
         * and 1 is preceded by MAX_VALUE.
         */
        public int nextId() {
            if (dataId == Integer.MAX_VALUE) {
                return 1;
            }
            return dataId + 1;
        }

        public int previousId() {
            if (dataId == 1) {
                return Integer.MAX_VALUE;
            }
            return dataId - 1;
        }

        public boolean isData() {
            return kind == 0;
        }

        public boolean isRetransmitRequest() {
            return kind == 1;
        }

        public boolean isDisconnect() {
            return kind == 3;
        }

        public boolean isAck() {
            return kind == 2;
        }

        @Override
        public int compareTo(Frame o) {
            // Sorting frames with this order puts ids that wrapped to small values after ids near
            // Integer.MAX_VALUE.
            return compareIds(dataId, o.dataId);
        }
    }

    /**
     * Collects the ids missing between consecutive frames.
     *
     * @param frames a sequence of frames
     * @return the missing ids, or null if none were found
     */
    public ArrayList<Integer> findMissingIds(List<Frame> frames) {
        // Frames are expected in id order. For each adjacent pair that is not consecutive, the ids
        // between them are added. Pairs with equal ids or unusable gaps make findLostIds return
        // null and add nothing.
        ArrayList<Integer> ids = null;
        int size = frames.size();
        for (int i = 0; i < size - 1; i++) {
            Frame pkt = frames.get(i);
            Frame nextPkt = frames.get(i + 1);

            if (pkt.nextId() != nextPkt.dataId) {
                ArrayList<Integer> idList = findLostIds(pkt.dataId, nextPkt.dataId);
                if (ids == null) {
                    ids = idList;
                } else if (idList != null) {
                    ids.addAll(idList);
                }
            }
        }
        return ids;
    }

    private static final byte[] HEADER_MAGIC = new byte[]{(byte) 0x82, 4, 0, 0};
    private static final byte[] FOOTER_MAGIC = new byte[]{4, (byte) 0x82};

    /**
     * The sum of the header fields: 4+2+1+1+2+2+4+2+2.
     */
    private static final int HEADER_LENGTH = 20;

    // The Len field is two bytes wide, so an id list carries at most this many ids
    private static final int MAX_IDS_PER_LIST = 0xFFFF / 4;

}
