// Stand-in for the MQTT/UDP library (ru.dz.mqtt_udp), which publishes no Maven artifact.
package ru.dz.mqtt_udp;

/** A packet received from or sent to MQTT/UDP peers. */
public interface IPacket {
    String getTopic();

    /** Sender of a received packet; null for one built here. */
    IPacketAddress getFrom();

    final class IPacketAddress {
        private final java.net.InetAddress inetAddress;

        public IPacketAddress(java.net.InetAddress inetAddress) {
            this.inetAddress = inetAddress;
        }

        public java.net.InetAddress getInetAddress() {
            return inetAddress;
        }

        @Override
        public String toString() {
            return inetAddress.getHostAddress();
        }
    }
}
