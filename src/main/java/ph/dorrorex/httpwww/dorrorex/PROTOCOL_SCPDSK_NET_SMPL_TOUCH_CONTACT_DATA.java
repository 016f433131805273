/*
 * Holds one extra touch contact and moves it between the object and a ByteBuffer at a given
 * offset, 12 bytes per contact. The buffer's byte order applies to all four fields.
 */
package ph.dorrorex.httpwww.dorrorex;

import java.nio.ByteBuffer;

/** One additional touch contact of a touch header: x, y (4 bytes each), flags, pointer id (2 each). */
public class PROTOCOL_SCPDSK_NET_SMPL_TOUCH_CONTACT_DATA
{
    public final int id;
    public final int x;
    public final int y;
    public final int flags;

    public PROTOCOL_SCPDSK_NET_SMPL_TOUCH_CONTACT_DATA(int id, int x, int y, int flags)
    {
        this.id = id;
        this.x = x;
        this.y = y;
        this.flags = flags;
    }

    void writeTo(ByteBuffer buffer, int offset)
    {
        // The byte order is x, y, flags, id, which differs from the constructor's order id, x, y,
        // flags.
        SAUtilByteBuffer.setSignedInt(buffer, offset, x);
        SAUtilByteBuffer.setSignedInt(buffer, offset + 4, y);
        // flags and id keep only their low 16 bits: an id of 70000 is written as 4464.
        SAUtilByteBuffer.setSignedShort(buffer, offset + 8, (short) flags);
        SAUtilByteBuffer.setSignedShort(buffer, offset + 10, (short) id);
    }

    static PROTOCOL_SCPDSK_NET_SMPL_TOUCH_CONTACT_DATA readFrom(ByteBuffer buffer, int offset)
    {
        // The short at offset 10 goes first because the constructor takes the id first.
        return new PROTOCOL_SCPDSK_NET_SMPL_TOUCH_CONTACT_DATA(SAUtilByteBuffer.getSignedShort(buffer, offset + 10),
                SAUtilByteBuffer.getSignedInt(buffer, offset), SAUtilByteBuffer.getSignedInt(buffer, offset + 4),
                SAUtilByteBuffer.getSignedShort(buffer, offset + 8));
    }
}
