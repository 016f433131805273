/*
 * Creates client sockets that are bound, before they connect, to a local address the listener
 * supplies at creation time. With no listener or an empty address the socket stays unbound and the
 * system picks the route. Every connecting overload goes through the no-argument createSocket.
 */
package com.motorola.cn.shareunion.motowebsocket;

import android.text.TextUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * Makes the client's sockets bound to the local address the listener names (the Wi-Fi Direct
 * interface), so the connection to the peer leaves through that network.
 */
public class ClientSocketFactory extends SocketFactory {

    private OnClientSocketFactoryListener listener;

    public void setListener(OnClientSocketFactoryListener listener) {
        this.listener = listener;
    }

    @Override
    public Socket createSocket() throws IOException {
        Socket socket = new Socket();
        // Asked again for each socket, so a changed address applies to the next socket made.
        String hostname = listener != null ? listener.getHostname() : null;
        if (!TextUtils.isEmpty(hostname)) {
            // Port 0 lets the system pick a free local port; only the address is fixed.
            socket.bind(new InetSocketAddress(hostname, 0));
        }
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket socket = createSocket();
        socket.connect(new InetSocketAddress(host, port));
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        // The caller's local address and port are dropped in favour of the listener's address.
        return createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = createSocket();
        socket.connect(new InetSocketAddress(host, port));
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return createSocket(address, port);
    }

    public interface OnClientSocketFactoryListener {
        String getHostname();
    }
}
