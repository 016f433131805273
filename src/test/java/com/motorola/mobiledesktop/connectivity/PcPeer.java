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
import com.motorola.mobiledesktop.CoreStandIn;
import com.motorola.mobiledesktop.RdpReceiver;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.manager.RdpNetworkManager;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import cert.SelfSignedCert;

/**
 * Test helper: the PC, its TLS WebSocket server on loopback, which answers the phone's token check. {@link #link}
 * has the phone link to it as a PC does it: the PC asks over GATT and the phone opens the WebSocket.
 */
public final class PcPeer extends WebSocketServer {
    public static final String PC_ID = Base64.encodeToString(new byte[16], Base64.NO_WRAP);

    final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    final CountDownLatch started = new CountDownLatch(1);
    final String fp;
    public volatile WebSocket conn;
    /** The link as a phone service (id 100) got it. */
    public RemoteClient client;

    /**
     * Wi-Fi on loopback, the app bound to the core stand-in; a phone service (id 100) waits for the link and puts
     * what the PC sends it into {@code heard}.
     */
    public static PcPeer link(Application app, BlockingQueue<String> heard) throws Exception {
        CoreStandIn.bind(app);
        // The network manager is a process-wide singleton that an earlier test in this JVM may have made on its own
        // application, whose receivers and Wi-Fi are gone: it is made anew on this one.
        ReflectionHelpers.setStaticField(RdpNetworkManager.class, "sInstance", null);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        RdpNetworkManager.getInstance(app);
        shadowOf(Looper.getMainLooper()).idle();

        BlockingQueue<RemoteClient> linked = new LinkedBlockingQueue<>();
        R4ConnectivityManager.getInstance(app).addListener(100, new R4ConnectivityManager.ConnectivityListener() {
            public void onWSAvailable(RemoteClient client) { linked.add(client); }
            public void onMessage(RemoteClient client, String msg) { heard.add(msg); }
            public void onNotifyUnPair(RemoteClient client) { }
            public void onFailure(RemoteClient client, int statusCode, String message) { }
        });
        // The PC asks over GATT (plain text) for a link to its TLS WebSocket server on loopback; the phone checks
        // the server's certificate against fp, proves its token and keeps the link.
        PcPeer pc = new PcPeer();
        String request = "{\"cmd\":1,\"deviceId\":\"" + PC_ID + "\",\"deviceName\":\"Office PC\",\"token\":\"t0k\","
                + "\"fp\":\"" + pc.fp + "\",\"wsPort\":" + pc.getPort() + ",\"policies\":[{\"wifi\":[\"127.0.0.1\"]}]}";
        byte[] json = request.getBytes(StandardCharsets.UTF_8);
        byte[] gatt = ByteBuffer.allocate(17 + json.length).put(new byte[16]).put((byte) 2).put(json).array();
        new RdpReceiver().onReceive(app, new Intent("com.motorola.bleservice.action.GATT_DATA_RECEIVED")
                .putExtra("data", gatt).putExtra("address", "00:11:22:33:44:55"));
        assertEquals("t0k", pc.next(0, 20).get("token").getAsString());
        pc.client = linked.poll(10, TimeUnit.SECONDS);
        return pc;
    }

    PcPeer() throws Exception {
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
     * The data of the next message the phone sent for a service, skipping those for other services. Called on the
     * test's (main) thread, which meanwhile runs what the phone posts to its main looper.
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

    @Override
    public void onMessage(WebSocket conn, String message) {
        received.add(message);
        JsonObject data = JsonParser.parseString(message).getAsJsonObject().getAsJsonObject("data");
        if (data.has("token")) {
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
