package com.motorola.mobiledesktop.connectivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.motorola.mobiledesktop.AndroidServerNative;
import com.motorola.mobiledesktop.FreshCore;
import com.motorola.mobiledesktop.RdpReceiver;
import com.motorola.mobiledesktop.manager.RdpNetworkManager;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import api.FileTransferCallback;
import api.GoTransferLib;
import cert.SelfSignedCert;

/** Test helper: the PC on loopback, its TLS WebSocket server, which answers the phone's token check. */
public final class LoopbackPc extends WebSocketServer {
    public static final String PC_ID = Base64.encodeToString(new byte[16], Base64.NO_WRAP);

    final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    final CountDownLatch started = new CountDownLatch(1);
    final String fp;
    volatile WebSocket conn;

    /**
     * The PC asks over GATT (plain text) for a link to its server; the phone checks the server's certificate
     * against fp, proves its token and keeps the link, which is up on return. The phone's Wi-Fi is on loopback.
     */
    public static LoopbackPc link(Application app) throws Exception {
        FreshCore.bind();
        // The network manager is a process-wide singleton that an earlier test in this JVM may have made on its own
        // application, whose receivers and Wi-Fi are gone: it is made anew on this one.
        ReflectionHelpers.setStaticField(RdpNetworkManager.class, "sInstance", null);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        RdpNetworkManager.getInstance(app);
        shadowOf(Looper.getMainLooper()).idle();
        awaitLetGo(app);

        LoopbackPc pc = new LoopbackPc();
        String request = "{\"cmd\":1,\"deviceId\":\"" + PC_ID + "\",\"deviceName\":\"Office PC\",\"token\":\"t0k\","
                + "\"fp\":\"" + pc.fp + "\",\"wsPort\":" + pc.getPort() + ",\"policies\":[{\"wifi\":[\"127.0.0.1\"]}]}";
        byte[] json = request.getBytes(StandardCharsets.UTF_8);
        byte[] gatt = ByteBuffer.allocate(17 + json.length).put(new byte[16]).put((byte) 2).put(json).array();
        new RdpReceiver().onReceive(app, new Intent("com.motorola.bleservice.action.GATT_DATA_RECEIVED")
                .putExtra("data", gatt).putExtra("address", "00:11:22:33:44:55"));
        assertEquals("t0k", pc.next(0, 20).get("token").getAsString());
        // the link is up once the phone has taken the PC's answer
        for (int i = 0; i < 50 && R4ConnectivityManager.getInstance(app).getConnectedClient(PC_ID) == null; i++) {
            Thread.sleep(20);
        }
        return pc;
    }

    /** The phone closes its link to the PC, and the PC goes away. */
    public void unlink(Application app) throws Exception {
        R4ConnectivityManager.getInstance(app).closeWebSocket(PC_ID, "test over");
        stop();
        awaitLetGo(app);
    }

    /**
     * Waits until the phone keeps no client for the PC. The phone ends a link on its own threads: were that still
     * going on when the test ends, its reports would be lost in the reset between tests or reach the next test's
     * link to this PC (the connectivity manager keeps one client per device), and a service's redial on them would
     * take the next link's request.
     */
    private static void awaitLetGo(Application app) throws InterruptedException {
        List<?> clients = ReflectionHelpers.getField(R4ConnectivityManager.getInstance(app), "clients");
        for (int i = 0; i < 250 && Arrays.stream(clients.toArray())  // a copy: the phone's thread changes the list
                .anyMatch(c -> c != null && PC_ID.equals(ReflectionHelpers.getField(c, "deviceId"))); i++) {
            Thread.sleep(20);
        }
    }

    LoopbackPc() throws Exception {
        super(new InetSocketAddress("127.0.0.1", 0));
        SelfSignedCert cert = new SelfSignedCert("pc", null);
        KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
        keys.load(null, null);
        keys.setKeyEntry("pc", cert.getPrivateKey(), new char[0], new Certificate[]{cert.getCertificate()});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, new char[0]);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(cert.getCertificate().getEncoded());
        fp = Base64.encodeToString(digest, Base64.NO_WRAP);
        start();
        started.await(10, TimeUnit.SECONDS);
    }

    /**
     * The data of the next message the phone sent for a service, skipping those for other services. The phone's main
     * thread (the test's) runs meanwhile.
     */
    public JsonObject next(int serviceId, int seconds) throws InterruptedException {
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            String msg = received.poll(50, TimeUnit.MILLISECONDS);
            JsonObject json = msg == null ? null : JsonParser.parseString(msg).getAsJsonObject();
            if (json != null && json.get("serviceId").getAsInt() == serviceId) {
                return json.getAsJsonObject("data");
            }
        }
        throw new AssertionError("nothing for service " + serviceId);
    }

    /** The PC takes up the phone's offer of files (port, fingerprint, token) and downloads them into dir. */
    public void download(JsonObject offer, File dir) throws InterruptedException {
        answer(offer, dir, true);
    }

    /** The PC's user declines the phone's offer of files. */
    public void decline(JsonObject offer) throws InterruptedException {
        answer(offer, new File("unused"), false);
    }

    private void answer(JsonObject offer, File dir, boolean accept) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        GoTransferLib.download(dir.getPath(), "127.0.0.1", offer.get("port").getAsLong(), offer.get("fingerprint")
                .getAsString(), offer.get("token").getAsString(), null, new FileTransferCallback() {
                    public boolean onRequest(String requestId, int type, String requestInfo) {
                        return accept;
                    }

                    public void onStart(String requestId, int type, long totalSize) { }

                    public void onProgress(String requestId, int type, long totalSize, long completedSize) { }

                    public void onComplete(String requestId, int type, long totalSize) {
                        done.countDown();
                    }

                    public void onFailure(String requestId, int type, int code, String reason) {
                        done.countDown();
                    }
                }, null, null, null);
        done.await(10, TimeUnit.SECONDS);
    }

    /**
     * The PC's remote-desktop client connects to the phone's desktop server (on the stand-in's loopback port), with
     * its name, the user and password the phone gave it and its monitor's size, and echoes the server's round-trip
     * pings. Closing the socket leaves the session.
     */
    public static Socket openDesktop(String user, String pwd) throws IOException {
        Socket s = new Socket(InetAddress.getLoopbackAddress(), AndroidServerNative.getPort());
        OutputStream out = s.getOutputStream();
        out.write(("Office PC\t" + user + "\t" + pwd + "\t1920\t1080\n").getBytes(StandardCharsets.UTF_8));
        new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null; ) {
                    out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                }
            } catch (IOException ignored) {
                // the session ended
            }
        }, "pc-desktop").start();
        return s;
    }

    /** A message from the PC to the phone. */
    public void send(String json) {
        conn.send(json);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        received.add(message);
        JsonObject json = JsonParser.parseString(message).getAsJsonObject();
        if (json.get("serviceId").getAsInt() == 0 && json.getAsJsonObject("data").has("token")) {
            conn.send("{\"serviceId\":0,\"data\":{\"cmd\":0,\"token\":\"OK\",\"paired\":0,"
                    + "\"device\":{\"deviceId\":\"" + PC_ID + "\",\"realDeviceId\":\"PC-REAL\","
                    + "\"deviceName\":\"Office PC\",\"sn\":\"SN1\"}}}");
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        this.conn = conn;
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
