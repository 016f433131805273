/*
 * Runs a TLS WebSocket server on a given local address and advertises it over mDNS, publishing the
 * fingerprint of its self-signed certificate so clients can check it. Start, stop and device-id
 * changes are posted to a private HandlerThread that ensureThread creates on demand and whose idle
 * handler quits it once bMessageThread is false, so server setup and mDNS calls run in posting
 * order off the caller's thread. Connections on the path /readyfor/mdns are kept in sockets, keyed
 * by remote host name. Their messages go to every registered WsGattMsgListener, and each
 * successful sendMessage schedules a 20-second timeout that closes the link to that host.
 */
package com.motorola.mobiledesktop.mdns;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import app.util.AppLog;
import app.util.NetUtils;

import com.motorola.mobiledesktop.DesktopUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketServerFactory;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import cert.SelfSignedCert;

class WsGattServerManager {
    private final String tag = "WsGattServerManager";
    /**
     * what value of the timeout message handled on the server thread.
     */
    private final int timeoutMessageId = 1;
    /**
     * 20,000 ms, which is 20 seconds.
     */
    private final int timeoutMillis = 1000 * 20;
    private final Context appContext;

    private final List<WsGattMsgListener> msgListeners = new ArrayList<>();
    private final MdnsMulticastManager multicastManager;
    /**
     * Synchronized because WebSocketServer callbacks write it on the library's threads while
     * callers read it on their own.
     */
    private final Map<String, WebSocket> sockets = Collections.synchronizedMap(new HashMap<>());

    private InetAddress inetAddress;
    private HandlerThread handlerThread;
    private Handler handler;
    private WebSocketServer websocketServer;
    private WebSocketServerFactory socketFactory;
    /**
     * -1 until the first startServer picks a port.
     */
    private int port = -1;
    private SelfSignedCert certEntry;
    private String fingerprint;
    private String deviceId;
    /**
     * True between startServer and stopServer; the idle handler reads it to decide whether the
     * thread keeps running.
     */
    private boolean bMessageThread = false;

    public WsGattServerManager(Context context) {
        appContext = context.getApplicationContext();
        multicastManager = new MdnsMulticastManager(context);

    }

    /**
     * Creates the thread only when none exists, so after quitThread the next start builds a new
     * thread and handler.
     */
    private void ensureThread() {
        if (handlerThread == null) {
            AppLog.debug(tag, "initThread");
            handlerThread = new HandlerThread("GattServer");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // The timeout message carries the host in obj; an empty host is ignored.
                    if (msg.what == timeoutMessageId) {
                        final String remoteHost = (String) msg.obj;
                        if (!TextUtils.isEmpty(remoteHost)) {
                            AppLog.debug(tag, "timeout close:" + remoteHost);
                            closeWs(remoteHost);
                        }
                    }
                }
            };
            // Runs each time the queue empties; returning false removes it, and quitSafely lets
            // messages that are already due run first. For example, stopServer clears the flag and
            // posts its work; once that work runs and the queue is empty, the thread is quit.
            handlerThread.getLooper().getQueue().addIdleHandler(() -> {
                if (!bMessageThread) {
                    quitThread();
                }
                return bMessageThread;
            });
        }
    }

    private void quitThread() {
        AppLog.debug(tag, "shutdown");
        // Clearing the fields afterwards makes ensureThread build a new thread next time.
        handlerThread.quitSafely();
        handlerThread = null;
        handler = null;
    }

    public void addListener(WsGattMsgListener listener) {
        synchronized (msgListeners) {
            msgListeners.add(listener);
        }
    }

    public void removeListener(WsGattMsgListener listener) {
        synchronized (msgListeners) {
            msgListeners.remove(listener);
        }
    }

    /**
     * Re-advertises so the attributes pick up the current device id while reusing the port and
     * certificate fingerprint; it is ignored when no thread is running.
     */
    public void onDeviceIdChanged() {
        if (handler == null) {
            return;
        }
        AppLog.debug(tag, "changeDeviceId");
        handler.post(() -> {
            // Disable then enable relies on MdnsMulticastManager registering again in
            // onServiceUnregistered when the old registration is still active.
            multicastManager.disable();
            multicastManager.enable(port, certEntry.getFingerprint());
        });
    }

    public void stopServer() {
        // Cleared before posting, so the idle handler quits the thread after the stop work below
        // has run; the sockets map is not cleared here.
        bMessageThread = false;
        if (handler == null) {
            return;
        }
        handler.post(() -> {
            try {
                if (websocketServer != null) {
                    websocketServer.stop();
                }
                multicastManager.disable();
                AppLog.debug(tag, "stopServer");
                // Blocks the server thread for 100 ms, so work posted right after, such as
                // restartServer's start, runs only after this pause.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Stops the server and starts it again on the address it last ran on.
     */
    public void restartServer() {
        // Uses the address resolved by the last startServer; before any start it does nothing.
        if (inetAddress == null) {
            return;
        }
        String hostAddress = inetAddress.getHostAddress();
        stopServer();
        startServer(hostAddress);
    }

    public void startServer(String hostAddress) {
        // Set before ensureThread so the new or existing thread is not quit by its idle handler.
        bMessageThread = true;
        ensureThread();
        if (handler == null) {
            return;
        }
        handler.post(() -> {
            try {
                String devId = DesktopUtils.getNonceDeviceId(appContext);
                // Chooses a new port and rebuilds the socket factory on the first start, when
                // deviceId is still empty, or when a non-empty current id differs from the stored
                // one; an empty current id keeps the old values. For example, stored A and current
                // B leads to a new port.
                if (TextUtils.isEmpty(deviceId) || (!TextUtils.isEmpty(devId) && !devId.equals(deviceId))){
                    deviceId = DesktopUtils.getNonceDeviceId(appContext);
                    port = NetUtils.getServicePort(NetUtils.ServiceType.MDNS_WS);
                    // Clearing the cached factory forces a rebuild; createCertificate still
                    // returns the cached certEntry, so the same certificate is reused.
                    socketFactory = null;
                    createSocketFactory();
                    // Read after createSocketFactory because that call creates certEntry; if
                    // creation failed, certEntry is null and the exception ends in the catch
                    // below.
                    fingerprint = certEntry.getFingerprint();
                    AppLog.info(tag, "deviceId changed, used new port fingerprint");
                }
                inetAddress = InetAddress.getByName(hostAddress);
                // Each start builds a new server instance bound to the resolved address and port.
                websocketServer = new WsGattServerSocket(new InetSocketAddress(inetAddress, port));
                websocketServer.setWebSocketFactory(createSocketFactory());
                websocketServer.start();
                // Advertises the same port and the certificate fingerprint that clients compare
                // against.
                multicastManager.enable(port, fingerprint);
                AppLog.debug(tag, "runServer:" + hostAddress + ":" + port + " fp=" + fingerprint);
            } catch (Exception e) {
                AppLog.warn(tag, "runServer:", e);
            }
        });
    }

    /**
     * Returns the cached factory if one exists; otherwise it builds an in-memory key store holding
     * the self-signed key with a one-certificate chain, a key manager from it, and a TLS context
     * from the AndroidOpenSSL provider. On failure it returns null and leaves the cache empty, so
     * the next call tries again.
     */
    private WebSocketServerFactory createSocketFactory() {
        if (socketFactory != null) {
            return socketFactory;
        }
        try {
            //TYPE BKS
            final KeyStore keyStore = KeyStore.getInstance("BKS");
            // Loading with a null stream initialises an empty key store.
            keyStore.load(null, null);
            final String name = "PhoneWebSockerServer";
            final File dir = appContext.getFilesDir();
            SelfSignedCert selfSignedCert = createCertificate(name, dir.getAbsolutePath());
            if (selfSignedCert == null) {
                return null;
            }
            X509Certificate loadedCert = selfSignedCert.getCertificate();
            Certificate[] chain = {loadedCert};
            keyStore.setKeyEntry(name, selfSignedCert.getPrivateKey(), "".toCharArray(), chain);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
            kmf.init(keyStore, "".toCharArray());
            SSLContext sslContext = SSLContext.getInstance("TLS", "AndroidOpenSSL");
            sslContext.init(kmf.getKeyManagers(), null, null);
            socketFactory = new DefaultSSLWebSocketServerFactory(sslContext);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.debug(tag, "getWebSocketServerFactory, error = " + e);
        }
        return socketFactory;
    }

    /**
     * Also removes an entry whose socket is no longer open, so a stale link reads as disconnected
     * from then on.
     */
    public boolean isConnected(String remoteHost) {
        WebSocket conn = sockets.get(remoteHost);
        if (conn != null) {
            if (conn.isOpen()) {
                return true;
            }
            sockets.remove(remoteHost);
        }
        return false;
    }

    public void closeWs(String remoteHost) {
        AppLog.debug(tag, "closeWs:" + remoteHost);
        WebSocket conn = sockets.get(remoteHost);
        if (conn != null) {
            // close starts the close handshake; the entry is removed at once, and the later
            // onClose removal finds nothing.
            conn.close();
        }
        sockets.remove(remoteHost);
    }

    /**
     * Sends text when it is non-empty and bytes otherwise; returns false when the host is not
     * connected or the send throws. For example, text "" with a byte array sends the bytes.
     */
    public boolean sendMessage(String remoteHost, String text, byte[] bytes) {
        if (isConnected(remoteHost)) {
            WebSocket conn = sockets.get(remoteHost);
            try {
                if (!TextUtils.isEmpty(text)) {
                    conn.send(text);
                } else {
                    conn.send(bytes);
                }
                if (handler != null) {
                    // removeMessages drops the pending timeout for every host, so only the host of
                    // the most recent send keeps a timer.
                    handler.removeMessages(timeoutMessageId);
                    Message message = handler.obtainMessage(timeoutMessageId);
                    message.obj = remoteHost;
                    handler.sendMessageDelayed(message, timeoutMillis);
                }
                return true;
            } catch (Exception e) {
                AppLog.warn(tag, "send", e);
            }
        }
        return false;
    }

    /**
     * Listeners are called on the server's thread while the list lock is held; a listener must not
     * add or remove listeners from its callback, because the list is being iterated.
     */
    private void notifyListeners(String host, String text) {
        synchronized (msgListeners) {
            for (WsGattMsgListener listener : msgListeners) {
                listener.onMessage(host, text);
            }
        }
    }

    private void notifyBinaryListeners(String host, ByteBuffer buffer) {
        synchronized (msgListeners) {
            for (WsGattMsgListener listener : msgListeners) {
                // Passes the buffer's whole backing array, regardless of its position and limit.
                listener.onMessage(host, buffer.array());
            }
        }
    }

    /**
     * Returns the cached certificate after the first success; returns null on failure, so a later
     * call tries again.
     */
    private SelfSignedCert createCertificate(String alais, String localPath) {
        if (certEntry != null) {
            return certEntry;
        }
        try {
            AppLog.debug(tag, "autoGenKeyAndCrt start");
            certEntry = new SelfSignedCert(alais, localPath);
            AppLog.debug(tag, "autoGenKeyAndCrt end");
            return certEntry;
        } catch (Exception e) {
            AppLog.debug(tag, "autoGenKeyAndCrt Exception" + e.toString());
        }
        return null;
    }

    /**
     * Callbacks run on the WebSocket library's threads and update the outer sockets map and
     * listeners.
     */
    private class WsGattServerSocket extends WebSocketServer {
        public WsGattServerSocket(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            AppLog.info(tag, "onStart");
        }

        private boolean isValidPath(WebSocket conn) {
            return "/readyfor/mdns".equals(conn.getResourceDescriptor());
        }

        /**
         * Empty when the address is unknown; InetSocketAddress.getHostName may do a reverse
         * lookup, so the key can be a name rather than the numeric address.
         */
        private String remoteHost(WebSocket conn) {
            if (conn == null || conn.getRemoteSocketAddress() == null) {
                return "";
            }
            return conn.getRemoteSocketAddress().getHostName();
        }

        private String describe(WebSocket conn) {
            return "{ip:" + remoteHost(conn) + "}";
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            AppLog.info(tag, "onClose:" + describe(conn));
            // Connections with no known host never entered the map, so there is nothing to remove.
            if (TextUtils.isEmpty(remoteHost(conn))) {
                return;
            }
            sockets.remove(remoteHost(conn));
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            AppLog.warn(tag, "onError:" + describe(conn), ex);
            if (TextUtils.isEmpty(remoteHost(conn))) {
                return;
            }
            sockets.remove(remoteHost(conn));
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            AppLog.debug(tag, "onMessage:" + message + ",conn:" + describe(conn));
            if (isValidPath(conn)) {
                notifyListeners(remoteHost(conn), message);
            } else {
                // Any other path is closed with code 403.
                conn.close(403);
            }
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            AppLog.info(tag, "onOpen:" + describe(conn) + " path:" + conn.getResourceDescriptor());
            if (!isValidPath(conn)) {
                conn.close(403);
            } else {
                // A second connection from the same host replaces the earlier entry without
                // closing it.
                sockets.put(remoteHost(conn), conn);
            }
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
            super.onMessage(conn, message);
            AppLog.debug(tag, "onMessage:" + message + ",conn:" + describe(conn));
            if (isValidPath(conn)) {
                notifyBinaryListeners(remoteHost(conn), message);
            } else {
                conn.close(403);
            }
        }
    }
}
