package app.rennerix;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.Arrays;

/**
 * A DatagramSocket whose packets go to the PC over the USB tunnel instead of the network: each
 * send is written to a datagram channel (type 1) from this socket's port to the packet's port.
 */
public class ProxyDatagramSocket extends DatagramSocket {
    private UsbChannel channel;

    public ProxyDatagramSocket(SocketAddress bindAddress) throws SocketException {
        super(bindAddress);
    }

    @Override
    public synchronized void send(DatagramPacket packet) throws IOException {
        if (isClosed()) {
            throw new SocketException("Socket is closed");
        }
        if (channel == null || !channel.isOpen()) {
            channel = UsbChannelManager.getInstance().createChannel(getLocalPort(), packet.getPort(), 1);
        }
        byte[] data = packet.getOffset() == 0 ? packet.getData()
                : Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength());
        channel.write(data, packet.getLength());
    }

    @Override
    public synchronized void close() {
        if (channel != null) {
            channel.close();
            channel = null;
        }
        super.close();
    }
}
