/*
 * Serializes a positioned icon with optional image bytes into frames no longer than a given MTU.
 * splitPdus writes a first frame with an 18-byte header (type byte 2), then continuation frames
 * with 13-byte headers (type byte 3), appending each data chunk after its header. Each frame's
 * length field counts header plus chunk, and continuation frames carry their chunk's offset.
 */
package app.hce;

import app.util.ByteStreamWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HceDataMessage extends HceMessage {
    private final int x;
    private final int y;
    private final int hotSpotX;
    private final int hotSpotY;
    private final int iconKey;
    private final byte[] data;
    private final int dataSize;

    public HceDataMessage(int x, int y, int hotSpotX, int hotSpotY, int iconKey, byte[] data) {
        super(2);
        this.x = x;
        this.y = y;
        this.hotSpotX = hotSpotX;
        this.hotSpotY = hotSpotY;
        this.iconKey = iconKey;
        this.data = data;
        // Null data counts as zero bytes, so only the header-only first frame is produced.
        this.dataSize = data != null ? data.length : 0;
    }

    private ByteArrayOutputStream buildFirstFrame(int maxMtuSize) {
        int headerSize = this.dataSize + 18;
        // Header plus all data, capped at the MTU; this length field must match the header and
        // chunk bytes that splitPdus writes into the frame.
        int frameMtu = headerSize > maxMtuSize ? maxMtuSize : headerSize;
        ByteStreamWriter writer = new ByteStreamWriter(frameMtu);
        writer.writeUInt8(2);
        writer.writeUInt16(frameMtu);
        writer.writeUInt32(this.dataSize);
        writer.writeUInt16(this.iconKey);
        writer.writeInt16(this.x);
        writer.writeInt16(this.y);
        if (this.data != null) {
            // Says whether image bytes follow: 2 for any non-null array, even an empty one, and 1
            // for null.
            writer.writeUInt8(2);
        } else {
            writer.writeUInt8(1);
        }
        writer.writeUInt16(this.hotSpotX);
        writer.writeUInt16(this.hotSpotY);
        return writer.getBuffer();
    }

    private ByteArrayOutputStream buildNextFrame(int maxMtuSize, int dataOffset) {
        int frameMtu;
        // Same capping with the 13-byte header, e.g. 200 data bytes, MTU 100, offset 82:
        // 118+13=131 is capped to 100.
        int headerSize = (this.dataSize - dataOffset) + 13;
        if (headerSize > maxMtuSize) {
            frameMtu = maxMtuSize;
        } else {
            frameMtu = headerSize;
        }
        ByteStreamWriter writer = new ByteStreamWriter(frameMtu);
        writer.writeUInt8(3);
        writer.writeUInt16(frameMtu);
        writer.writeUInt32(this.dataSize);
        writer.writeUInt16(this.iconKey);
        // Start of this frame's chunk within data, so the receiver can place it.
        writer.writeInt32(dataOffset);
        return writer.getBuffer();
    }

    // The first frame has an 18-byte header, each following frame a 13-byte one.
    @Override
    public List<ByteArrayOutputStream> splitPdus(int mtu) throws IOException {
        // Requires at least 19 so the first frame has room beyond its header.
        if (mtu <= 18) {
            throw new IOException("not enough size for pdu: " + mtu);
        }
        int dataRemain = this.dataSize;
        List<ByteArrayOutputStream> pdus = new ArrayList<>();
        ByteArrayOutputStream firstFrame = buildFirstFrame(mtu);
        // E.g. 200 bytes at MTU 100 go out as 82 in the first frame, then 87 at offset 82 and 31
        // at offset 169.
        int step = Math.min(mtu - 18, dataRemain);
        if (step > 0) {
            firstFrame.write(this.data, 0, step);
        }
        pdus.add(firstFrame);
        int dstIndex = step;
        int dataRemain2 = dataRemain - step;
        while (dataRemain2 > 0) {
            int step2 = Math.min(mtu - 13, dataRemain2);
            ByteArrayOutputStream nextFrame = buildNextFrame(mtu, dstIndex);
            nextFrame.write(this.data, dstIndex, step2);
            dstIndex += step2;
            dataRemain2 -= step2;
            pdus.add(nextFrame);
        }
        return pdus;
    }
}
