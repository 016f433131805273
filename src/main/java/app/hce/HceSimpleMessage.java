/*
 * Encodes a point as a single 7-byte type-1 frame.
 */
package app.hce;

import app.util.ByteStreamWriter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class HceSimpleMessage extends HceMessage {
    private int x;
    private int y;

    public HceSimpleMessage(int x, int y) {
        super(1);
        this.x = x;
        this.y = y;
    }

    protected ByteArrayOutputStream buildPayload() {
        ByteStreamWriter writer = new ByteStreamWriter();
        writer.writeUInt8(1);
        // Length: 1 type byte, 2 length bytes and two 2-byte signed coordinates make 7.
        writer.writeUInt16(7);
        writer.writeInt16(this.x);
        writer.writeInt16(this.y);
        return writer.getBuffer();
    }

    protected List<ByteArrayOutputStream> splitPdus(int mtu) {
        // One frame regardless of the MTU passed in.
        List<ByteArrayOutputStream> result = new ArrayList<>();
        result.add(buildPayload());
        return result;
    }
}
