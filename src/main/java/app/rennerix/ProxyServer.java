/*
 * Runs a local SOCKS5-style proxy on a loopback port and relays each accepted client connection
 * over a USB channel. The constructor binds the server socket and starts an accept thread, and
 * every accepted socket gets a ClientWorker thread. That worker answers the greeting and the
 * connect request, then looks up a UsbChannel by the client's source port and the requested
 * destination port. Client data is written to the channel, and the channel's input listener writes
 * data back to the client. Workers are registered in a map keyed by destination port, so stopPort
 * can end every worker for one target while stop ends all of them through the shared running flag.
 */
package app.rennerix;

import android.content.Context;

import app.util.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ProxyServer {
    private static final String TAG = "f";
    private ServerSocket serverSocket;
    private int port;
    /**
     * Shared by the accept loop and every worker loop; clearing it in stop ends both.
     */
    private final AtomicBoolean running = new AtomicBoolean(true);
    /**
     * Maps a requested destination port to the workers currently relaying to it; every access is
     * synchronized on the map itself.
     */
    private HashMap<Integer, List<ClientWorker>> workers = new HashMap<>();

    public ProxyServer(Context context) {
        // Retries until binding succeeds; port 0 lets the system pick a free port, the backlog is
        // 50, and only the loopback address is bound.
        while (true) {
            try {
                serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
                port = serverSocket.getLocalPort();
                AppLog.debug(TAG, "listen: " + port);
                break;
            } catch (Exception e) {
                AppLog.debug(TAG, "error: " + e);
                // -1 marks the port as unknown while the next attempt runs.
                port = -1;
            }
        }

        startAccepting();
    }

    private void startAccepting() {
        AppLog.debug(TAG, "start: " + port);

        // The accept loop runs on its own thread so the constructor returns at once; after stop
        // closes the server socket, accept throws, the error is logged and the loop exits once it
        // sees running cleared.
        new Thread(() -> {
            while (running.get()) {
                Socket client;

                try {
                    AppLog.debug(TAG, "accept");
                    client = serverSocket.accept();

                    // The 100 ms read timeout lets a worker's relay loop wake up regularly and
                    // recheck its stop flags instead of blocking in read.
                    client.setSoTimeout(100);
                    new ClientWorker(client).start();
                } catch (IOException e) {
                    AppLog.debug(TAG, "socket accept error: " + e);
                }
            }
        }).start();
    }

    /**
     * Clearing the map does not signal the workers directly; each one leaves its loop after its
     * next read timeout because it also checks the server-wide running flag.
     */
    public void stop() {
        AppLog.debug(TAG, "stop all proxy");
        running.set(false);
        synchronized (workers) {
            workers.clear();
        }

        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getPort() {
        return port;
    }

    /**
     * Asks every worker relaying to the given destination port to stop and forgets them; the
     * workers exit after their next read timeout, and their own cleanup copes with the entry
     * already being gone.
     */
    public void stopPort(int port) {
        AppLog.debug(TAG, "stop proxy on port: " + port);
        synchronized (workers) {
            List<ClientWorker> list = workers.get(port);

            if (list != null) {
                for (ClientWorker wk : list) {
                    wk.stopWork();
                }

                list.clear();
                workers.remove(port);
            }
        }
    }

    private class ClientWorker extends Thread {
        private String logTag = TAG + "-worker-";
        AtomicBoolean running = new AtomicBoolean(true);
        /**
         * Shared by the handshake reads and the relay loop; one read takes at most 16360 bytes.
         */
        byte[] buffer = new byte[16360];
        InputStream clientIn;
        OutputStream clientOut;
        byte[] authReply = {0x05, 0x00};  //First step of socks protocol
        byte[] connectReply = {0x05, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};  //Second step of socks protocol
        private int clientPort;
        private Socket client;
        private UsbChannel usbChannel;

        public ClientWorker(Socket client) throws IOException {
            this.client = client;

            clientIn = client.getInputStream();
            clientOut = client.getOutputStream();
            // The client's source port, together with the requested port, selects the USB channel.
            clientPort = ((InetSocketAddress) client.getRemoteSocketAddress()).getPort();
        }

        public void run() {
            String host = null;
            // This port shadows the server's field and holds the destination parsed from the
            // connect request; -1 means no request was parsed.
            int port = -1, len;

            try {
                AppLog.debug(TAG, "worker start");

                // The methods offered in the greeting are only logged; the reply always selects no
                // authentication.
                len = clientIn.read(buffer);
                ByteUtils.logMessage(TAG, "IN: " + ByteUtils.toHexString(buffer, 0, len));

                //Authentication reply
                clientOut.write(authReply);
                clientOut.flush();
                ByteUtils.logMessage(TAG, "OUT: " + ByteUtils.toHexString(authReply, 0, authReply.length));

                //Connect request
                len = clientIn.read(buffer);
                ByteUtils.logMessage(TAG, "IN: " + ByteUtils.toHexString(buffer, 0, len));
                // The host is parsed only for logging; channel lookup and registration use the
                // port alone.
                host = parseHost(buffer);
                port = parsePort(buffer, len);
                AppLog.debug(TAG, "host: " + host + ", port: " + port);

                //Connect reply
                connectReply[8] = (byte) ((ProxyServer.this.port & 0xff00) >> 8);
                // Bytes 8 and 9 of the reply carry this server's listening port in big-endian
                // order, e.g. port 40000 (0x9C40) gives 0x9C then 0x40; the reply is sent before
                // the requested port is checked.
                connectReply[9] = (byte) (ProxyServer.this.port & 0x00ff);
                clientOut.write(connectReply);
                clientOut.flush();

                // A port of 0 ends the worker right after the reply; the finally block still
                // closes the socket.
                if (port <= 0) return;
                logTag = logTag + clientPort + "-" + port;
                usbChannel = UsbChannelManager.getInstance().getChannel(clientPort, port);
                // On channel loss the field is cleared first so the cleanup does not send a
                // disconnect over that channel, then the relay loop is told to stop.
                usbChannel.setStateListener(connected -> {
                    if(!connected) {
                        usbChannel = null;
                        stopWork();
                    }
                });

                List<ClientWorker> list;

                // Registers this worker under its destination port, creating the list on first
                // use, so stopPort can reach it.
                synchronized (workers) {
                    list = workers.get(port);

                    if (list == null) {
                        list = new ArrayList<>();
                        workers.put(port, list);
                    }

                    list.add(this);
                }
                // Data from USB reaches the client in this callback, apart from the loop below,
                // which only moves client data to USB.
                usbChannel.setInputListener((buffer, length) -> {
                    try {
                        clientOut.write(buffer, 0, length);
                        clientOut.flush();
                    } catch (IOException e) {
                        AppLog.debug(logTag, "[usb >> local] error: " + e);
                    }
                });

                byte[] buf = buffer;

                // Runs until this worker or the whole server is stopped, or the client closes its
                // end (read returns -1); timeouts are swallowed so the flags are rechecked about
                // every 100 ms.
                while (running.get() && ProxyServer.this.running.get()) {
                    try {
                        int rlen = clientIn.read(buf);
                        if (rlen < 0) break;
                        if (rlen > 0) usbChannel.write(buf, rlen);
                    } catch (SocketTimeoutException ste) {}
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.debug(logTag, "e=" + e);
            } finally {
                AppLog.debug(logTag, "worker end");

                // Unregisters this worker and drops the list once it is empty, so the map holds no
                // empty entries.
                synchronized (workers) {
                    List<ClientWorker> list = workers.get(port);

                    if (list != null) {
                        list.remove(this);
                        if (list.isEmpty()) workers.remove(port);
                    }
                }

                if (port != -1 && usbChannel != null) {
                    usbChannel.sendDisconnect();
                }

                try {
                    client.close();
                } catch (IOException e) {
                    AppLog.debug(logTag, "close socket error: " + e);
                }
            }
        }

        /**
         * Only sets the flag; the worker notices it after its current read returns or times out.
         */
        public void stopWork() {
            AppLog.debug(logTag, "stopWork");
            running.set(false);
        }
    }

    private String parseHost(byte[] buffer) {
        StringBuffer host = new StringBuffer();

        switch (buffer[3]) {
            case 0x01:
            case 0x04:
                for (int i = 4; i <= 7; i++) {
                    host.append(buffer[i] & 0xff);
                    host.append(".");
                }

                // Drops the trailing dot left by the loop.
                host.deleteCharAt(host.length() - 1);
                break;
            case 0x03:  //domain name
                int len = buffer[4] & 0xff;
                host.append(new String(buffer, 5, len));
                break;
            default:
                return null;
        }

        return host.toString();
    }

    /**
     * The port is the last two bytes of the request in big-endian order, masked to avoid sign
     * extension: a request ending in 0x1F 0x90 gives 31 * 256 + 144 = 8080.
     */
    private int parsePort(byte[] buffer, int length) {
        int lowByte = 0x000000ff & ((int) buffer[length - 1]);
        int highByte = (0x000000ff & ((int) buffer[length - 2])) << 8;
        return lowByte + highByte;
    }
}
