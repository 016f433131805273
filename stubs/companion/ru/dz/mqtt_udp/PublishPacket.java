// Stand-in for the MQTT/UDP library (ru.dz.mqtt_udp), which publishes no Maven artifact.
package ru.dz.mqtt_udp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * An MQTT PUBLISH packet carried in one UDP datagram: type byte 0x30, remaining length (MQTT
 * variable-length integer), topic length (2 bytes, big-endian), topic, payload.
 */
public class PublishPacket implements IPacket {
    private final String topic;
    private final byte[] value;
    private final IPacketAddress from;

    public PublishPacket(String topic, String value) {
        this(topic, value.getBytes(StandardCharsets.UTF_8), null);
    }

    PublishPacket(String topic, byte[] value, IPacketAddress from) {
        this.topic = topic;
        this.value = value;
        this.from = from;
    }

    @Override
    public String getTopic() {
        return topic;
    }

    @Override
    public IPacketAddress getFrom() {
        return from;
    }

    public String getValueString() {
        return new String(value, StandardCharsets.UTF_8);
    }

    /** Broadcasts the packet to every peer on the network. */
    public void send() throws IOException {
        send(Engine.broadcastAddress());
    }

    public void send(InetAddress address) throws IOException {
        byte[] data = toBytes();
        Engine.throttle();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            socket.send(new DatagramPacket(data, data.length, address, Engine.PORT));
        }
    }

    byte[] toBytes() {
        byte[] t = topic.getBytes(StandardCharsets.UTF_8);
        int remaining = 2 + t.length + value.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream(remaining + 5);
        out.write(0x30);
        do {
            int b = remaining % 128;
            remaining /= 128;
            out.write(remaining > 0 ? b | 0x80 : b);
        } while (remaining > 0);
        out.write(t.length >> 8);
        out.write(t.length & 0xFF);
        out.write(t, 0, t.length);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    /** Parses a datagram; null when it is no PUBLISH packet. */
    static PublishPacket parse(byte[] data, int length, InetAddress from) {
        if (length < 4 || (data[0] & 0xF0) != 0x30) {
            return null;
        }
        int pos = 1, remaining = 0, shift = 0, b;
        do {
            b = data[pos++] & 0xFF;
            remaining |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0 && pos < length);
        if (pos + remaining > length || remaining < 2) {
            return null;
        }
        int topicLength = ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
        pos += 2;
        if (topicLength > remaining - 2) {
            return null;
        }
        String topic = new String(data, pos, topicLength, StandardCharsets.UTF_8);
        pos += topicLength;
        byte[] value = new byte[remaining - 2 - topicLength];
        System.arraycopy(data, pos, value, 0, value.length);
        return new PublishPacket(topic, value, new IPacketAddress(from));
    }

    @Override
    public String toString() {
        return "PublishPacket(" + topic + " = " + getValueString() + ")";
    }
}
