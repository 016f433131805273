/*
 * Sends each queued payload as one UDP datagram to a fixed port on the given host, from a socket
 * bound to any free local port. If the socket cannot be created it stays null, the channel reports
 * itself closed, and sends are refused.
 */
package hce;

import app.util.AppLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class UdpHceChannel extends HceChannel {
    private DatagramSocket socket;
    private final InetSocketAddress remoteAddress;

    public UdpHceChannel(InetAddress target) {
        try {
            // Port 0 lets the system pick a local port on all addresses. On failure socket stays
            // null, so isOpen is false and send returns 2.
            socket = new DatagramSocket(new InetSocketAddress( 0));
        } catch (SocketException e) {
            e.printStackTrace();
            AppLog.error("UdpHceChannel", "create datagram socket failed");
        }
        // Set even when the socket failed; the port is fixed and only the host varies.
        remoteAddress =  new InetSocketAddress(target,19150);
    }

    @Override
    protected boolean isOpen(){
        return super.isOpen() && socket != null;
    }

    @Override
    public void onClose() {
        // By the time onClose runs, closed is already true, so a transmit that checks isOpen
        // afterwards returns without using the socket.
        if(socket != null){
            socket.close();
        }
    }

    @Override
    protected void transmit(byte[] data) {
        // Checked again because close can run between enqueue and transmit.
        if (!isOpen()) {
            AppLog.error("UdpHceChannel", "send in invalid state");
            return;
        }

        DatagramPacket packet = new DatagramPacket(data,0, data.length, remoteAddress);
        try {
            // A failed send is logged and the payload is dropped, with no retry.
            socket.send(packet);
        } catch (IOException e) {
            AppLog.error("UdpHceChannel","send failed",e);
        }
    }

    /**
     * send neither splits data nor checks it against this value, so sizing payloads to it is left
     * to callers.
     */
    @Override
    public int getMtu() {
        // 1500-28: ipv4, 20: header，8：udp header
        return 1472;
    }
}
