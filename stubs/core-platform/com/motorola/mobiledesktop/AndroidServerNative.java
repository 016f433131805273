package com.motorola.mobiledesktop;

import com.motorola.mobiledesktop.clipboard.IRemoteClipboardListener;
import com.motorola.mobiledesktop.manager.TcpInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native remote-desktop server library "android-server" (RdpServerManager,
 * RdpSettingsUtils, RdpClient, RdpClipboardManager and the other Rdp* classes reach it through Robolectric
 * shadows). It keeps the server's state (the addresses it was asked to listen on, display, client desktop size,
 * settings) and counts the frames and audio it is given. runServer listens on a loopback port of its own
 * ({@link #getPort()}) and serves one PC at a time. The PC's client opens a socket and sends one line
 * "name TAB user TAB password TAB width TAB height"; the server then calls back the app as the library does:
 * onServerListening when listening, onClientConnected with the client's handle (RdpClient's getters answer the
 * client's name, address, user and password), and once the app authorizes the client getInitialResolution,
 * onClientActivated and onRemoteSurfaceReady; onClientDisconnected when either end closes. The client's
 * capabilities set the H.264 flag (setting 1000). Round trips are
 * measured with "ping" lines that the PC echoes; getTcpInfo answers their smoothed time and variation (in
 * microseconds, as TCP_INFO). The session's clipboard keeps the PC's side: the text the phone sends and the files
 * copied on the PC, which the phone pulls.
 */
public final class AndroidServerNative {
    private static final Map<Integer, Integer> SETTINGS = new HashMap<>();
    private static final AtomicInteger REQUEST_IDS = new AtomicInteger();
    private static String[] listenIps;
    private static String jniEnv;
    private static int displayId = -1;
    private static int[] desktopSize;
    private static long videoBytes;
    private static long audioBytes;
    private static boolean authorized;
    private static IRemoteClipboardListener clipboardListener;
    private static String pcClipboardText;
    private static String[] pcFileNames = new String[0];
    private static byte[][] pcFiles = new byte[0][];
    private static final AtomicLong CLIENT_IDS = new AtomicLong();
    private static volatile IServerResponse response;
    private static ServerSocket server;
    private static volatile Client client;

    /** The connected PC's client: what it announced, its socket and the round trips measured on it. */
    private static final class Client {
        final long id = CLIENT_IDS.incrementAndGet();
        final Socket socket;
        final CountDownLatch authorized = new CountDownLatch(1);
        final String name;
        final String user;
        final String password;
        final String ip;
        final int width;
        final int height;
        long pingSent;
        int srtt;
        int rttvar;

        Client(Socket socket, String[] hello) {
            this.socket = socket;
            name = hello[0];
            user = hello[1];
            password = hello[2];
            width = Integer.parseInt(hello[3]);
            height = Integer.parseInt(hello[4]);
            ip = socket.getInetAddress().getHostAddress();
        }

        synchronized void ping() {
            if (pingSent != 0) {
                return;
            }
            pingSent = System.nanoTime();
            try {
                OutputStream out = socket.getOutputStream();
                out.write("ping\n".getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                pingSent = 0;
            }
        }

        /** The PC's echo: the round trip is smoothed as TCP does (RFC 6298). */
        synchronized void pong() {
            int r = (int) ((System.nanoTime() - pingSent) / 1000);
            if (srtt == 0) {
                srtt = r;
                rttvar = r / 2;
            } else {
                rttvar = (3 * rttvar + Math.abs(srtt - r)) / 4;
                srtt = (7 * srtt + r) / 8;
            }
            pingSent = 0;
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            authorized.countDown();
        }
    }

    private AndroidServerNative() {
    }

    public static synchronized void initJniEnv(String env) {
        jniEnv = env;
    }

    public static void setServerResponse(IServerResponse r) {
        response = r;
    }

    public static void runServer(String[] ips) {
        ServerSocket ss;
        synchronized (AndroidServerNative.class) {
            stopServer();
            listenIps = ips == null ? new String[0] : ips.clone();
            try {
                ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                return;
            }
            server = ss;
        }
        new Thread(() -> serve(ss), "android-server").start();
        IServerResponse r = response;
        if (r != null) {
            r.onServerListening(getListenIps());
        }
    }

    public static synchronized void stopServer() {
        listenIps = null;
        authorized = false;
        disconnectClient();
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
            }
            server = null;
        }
    }

    /** The loopback port the server listens on, or -1 when it is not running. */
    public static synchronized int getPort() {
        return server == null ? -1 : server.getLocalPort();
    }

    /** Serves the PCs that connect, one at a time, until the server closes. */
    private static void serve(ServerSocket ss) {
        while (!ss.isClosed()) {
            try (Socket s = ss.accept()) {
                session(s);
            } catch (IOException | RuntimeException ignored) {
                // the server closed, or the PC left or sent a bad greeting
            }
        }
    }

    private static void session(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        String hello = in.readLine();
        IServerResponse r = response;
        if (hello == null || r == null) {
            return;
        }
        Client c = new Client(s, hello.split("\t", -1));
        synchronized (AndroidServerNative.class) {
            client = c;
            authorized = false;
            SETTINGS.put(RdpSettingsUtils.messageWhatFirst, 1);
        }
        try {
            r.onClientConnected(c.id);
            c.authorized.await();
            if (!s.isClosed()) {
                r.getInitialResolution(c.width, c.height);
                r.onClientActivated();
                r.onRemoteSurfaceReady();
                while (in.readLine() != null) {
                    c.pong();
                }
            }
        } catch (InterruptedException | IOException ignored) {
            // the session ends
        } finally {
            synchronized (AndroidServerNative.class) {
                if (client == c) {
                    client = null;
                }
            }
            r.onClientDisconnected(c.id);
        }
    }

    /** Ends the connected PC's session. */
    public static void disconnectClient() {
        Client c = client;
        if (c != null) {
            c.close();
        }
    }

    public static synchronized boolean isRunning() {
        return listenIps != null;
    }

    public static synchronized String[] getListenIps() {
        return listenIps == null ? null : Arrays.copyOf(listenIps, listenIps.length);
    }

    public static synchronized void onAuthorized() {
        authorized = true;
        if (client != null) {
            client.authorized.countDown();
        }
    }

    public static synchronized boolean isAuthorized() {
        return authorized;
    }

    /** The connected PC's address, or null. */
    public static String getClientIp() {
        Client c = client;
        return c == null ? null : c.ip;
    }

    /** The client of a handle: null once it is gone, as the library frees it. */
    private static Client client(long handle) {
        Client c = client;
        return c != null && c.id == handle ? c : null;
    }

    public static String getClientName(long handle) {
        Client c = client(handle);
        return c == null ? null : c.name;
    }

    public static String getClientIp(long handle) {
        Client c = client(handle);
        return c == null ? null : c.ip;
    }

    public static String getUserName(long handle) {
        Client c = client(handle);
        return c == null ? null : c.user;
    }

    public static String getPassword(long handle) {
        Client c = client(handle);
        return c == null ? null : c.password;
    }

    /** The connection's round-trip figures (microseconds); a new measurement starts unless one runs. */
    public static TcpInfo getTcpInfo() {
        TcpInfo info = new TcpInfo();
        Client c = client;
        if (c != null) {
            c.ping();
            synchronized (c) {
                info.rtt = c.srtt;
                info.rttvar = c.rttvar;
            }
        }
        return info;
    }

    public static synchronized void setDisplayId(int id) {
        displayId = id;
    }

    public static synchronized int getDisplayId() {
        return displayId;
    }

    public static synchronized void resizeClientDesktop(int width, int height, int densityDpi, int orientation) {
        desktopSize = new int[]{width, height, densityDpi, orientation};
    }

    public static synchronized int[] getClientDesktop() {
        return desktopSize;
    }

    public static synchronized void video(byte[] data) {
        videoBytes += data == null ? 0 : data.length;
    }

    public static synchronized void audio(int len) {
        audioBytes += Math.max(len, 0);
    }

    public static synchronized long getVideoBytes() {
        return videoBytes;
    }

    public static synchronized long getAudioBytes() {
        return audioBytes;
    }

    public static synchronized boolean setInt(int key, int value) {
        SETTINGS.put(key, value);
        return true;
    }

    public static synchronized int getInt(int key) {
        Integer v = SETTINGS.get(key);
        return v == null ? 0 : v;
    }

    public static synchronized boolean getBoolean(int key) {
        return getInt(key) != 0;
    }

    /** Ids for clipboard requests, as the native side hands them out. */
    public static int nextRequestId() {
        return REQUEST_IDS.incrementAndGet();
    }

    public static synchronized void setClipboardListener(IRemoteClipboardListener listener) {
        clipboardListener = listener;
    }

    /** The phone's clipboard text as the library sends it to the PC's clipboard. */
    public static synchronized void sendClipboardText(String text) {
        pcClipboardText = text;
    }

    public static synchronized String getPcClipboardText() {
        return pcClipboardText;
    }

    /** The user copies files on the PC: the library announces their names and sizes to the phone. */
    public static void copyFilesOnPc(String[] names, byte[][] contents) {
        long[] sizes = new long[names.length];
        for (int i = 0; i < names.length; i++) {
            sizes[i] = contents[i].length;
        }
        IRemoteClipboardListener listener;
        synchronized (AndroidServerNative.class) {
            pcFileNames = names.clone();
            pcFiles = contents.clone();
            listener = clipboardListener;
        }
        listener.onFileListUpdated(nextRequestId(), names, sizes, new int[names.length]);
    }

    /** The phone pulls the PC's copied files: each file's content streams to the phone, then the request ends. */
    public static boolean pullFiles(int requestId) {
        IRemoteClipboardListener listener;
        String[] names;
        byte[][] contents;
        synchronized (AndroidServerNative.class) {
            listener = clipboardListener;
            names = pcFileNames;
            contents = pcFiles;
        }
        if (listener == null || names.length == 0) {
            return false;
        }
        int[] ids = new int[names.length];
        long[] sizes = new long[names.length];
        for (int i = 0; i < names.length; i++) {
            ids[i] = i + 1;
            sizes[i] = contents[i].length;
        }
        listener.onFilePullingRequestStarted(requestId, ids, names, sizes);
        for (int i = 0; i < names.length; i++) {
            listener.onFilePullingInited(requestId, names[i], ids[i], sizes[i], 0);
            listener.onFilePullingData(requestId, ids[i], 0, contents[i]);
            listener.onFilePullingFinished(requestId, ids[i]);
        }
        listener.onFilePullingRequestFinished(requestId);
        return true;
    }
}
