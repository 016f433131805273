/*
 * Base for messages that split themselves into frames sized to a channel's MTU and send them in
 * order; only types 1 and 2 are accepted.
 */
package app.hce;

import app.util.AppLog;
import hce.HceChannel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.List;

public abstract class HceMessage {
    private int type;

    public HceMessage(int type) {
        if (!isValidType(type)) {
            throw new InvalidParameterException("invalid type: " + type);
        }
        this.type = type;
    }

    protected abstract List<ByteArrayOutputStream> splitPdus(int mtu) throws IOException;

    private static boolean isValidType(int type) {
        return type == 1 || type == 2;
    }

    public final boolean send(HceChannel channel) {
        try {
            // The whole frame list is built before the first send, so a split that fails sends
            // nothing; an IOException is logged and reported as false.
            for (ByteArrayOutputStream pdu : splitPdus(channel.getMtu())) {
                channel.send(pdu.toByteArray());
            }
            return true;
        } catch (IOException e) {
            AppLog.error("HceMessage", "sendOver failed", e);
            return false;
        }
    }
}
