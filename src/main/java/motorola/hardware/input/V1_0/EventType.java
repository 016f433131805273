/*
 * Names the five input event type codes. toString returns the constant's name for a known code and
 * otherwise the code in hex.
 */
package motorola.hardware.input.V1_0;

/**
 * HIDL enum of the input HAL: Linux input event types.
 */
public final class EventType {
    public static final short EV_SYN = 0;
    public static final short EV_KEY = 1;
    public static final short EV_REL = 2;
    public static final short EV_ABS = 3;
    public static final short EV_MSC = 4;

    public static final String toString(short o) {
        switch (o) {
            case EV_SYN:
                return "EV_SYN";
            case EV_KEY:
                return "EV_KEY";
            case EV_REL:
                return "EV_REL";
            case EV_ABS:
                return "EV_ABS";
            case EV_MSC:
                return "EV_MSC";
            default:
                // The value is taken as unsigned: (short) -1 gives 65535 and so "0xffff", while a
                // plain widening would print "0xffffffff".
                return "0x" + Integer.toHexString(Short.toUnsignedInt(o));
        }
    }
}
