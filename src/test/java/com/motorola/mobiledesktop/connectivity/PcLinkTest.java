package com.motorola.mobiledesktop.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Base64;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.motorola.mobiledesktop.CoreStandIn;
import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.RdpReceiver;
import com.motorola.mobiledesktop.ReadyForCapabilityManager;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.desktop.settings.SettingsActivity;
import com.motorola.mobiledesktop.manager.RdpNetworkManager;
import com.motorola.mobiledesktop.service.PairServiceHelper;
import com.motorola.mobiledesktop.service.RdpServiceHelper;
import com.motorola.readyfor.plugin.appstreaming.R;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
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

import app.device.entity.PairedDevice;
import app.util.DeviceHelper;
import cert.SelfSignedCert;

/**
 * Job A4: a PC asks over GATT for the link, the phone opens the TLS WebSocket to the PC on loopback, messages go both
 * ways, the kept pairing makes the PC trusted in the Room database and Settings, which forgets it again.
 */
@RunWith(RobolectricTestRunner.class)
public class PcLinkTest {
    private static final String PC_ID = Base64.encodeToString(new byte[16], Base64.NO_WRAP);

    private Pc pc;
    private Application app;
    private R4ConnectivityManager manager;
    private RemoteClient client;
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();

    @Before
    public void linkThePc() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        CoreStandIn.bind(app);
        // The network manager is a process-wide singleton that an earlier test in this JVM may have made on its own
        // application, whose receivers and Wi-Fi are gone: it is made anew on this one.
        ReflectionHelpers.setStaticField(RdpNetworkManager.class, "sInstance", null);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        RdpNetworkManager.getInstance(app);
        shadowOf(Looper.getMainLooper()).idle();

        // A service of the phone (id 100) waits for the link.
        manager = R4ConnectivityManager.getInstance(app);
        BlockingQueue<RemoteClient> linked = new LinkedBlockingQueue<>();
        manager.addListener(100, new R4ConnectivityManager.ConnectivityListener() {
            public void onWSAvailable(RemoteClient client) { linked.add(client); }
            public void onMessage(RemoteClient client, String msg) { heard.add(msg); }
            public void onNotifyUnPair(RemoteClient client) { }
            public void onFailure(RemoteClient client, int statusCode, String message) { }
        });
        // The PC asks over GATT (plain text) for a link to its TLS WebSocket server on loopback; the phone checks
        // the server's certificate against fp, proves its token and keeps the link.
        pc = new Pc();
        String request = "{\"cmd\":1,\"deviceId\":\"" + PC_ID + "\",\"deviceName\":\"Office PC\",\"token\":\"t0k\","
                + "\"fp\":\"" + pc.fp + "\",\"wsPort\":" + pc.getPort() + ",\"policies\":[{\"wifi\":[\"127.0.0.1\"]}]}";
        byte[] json = request.getBytes(StandardCharsets.UTF_8);
        byte[] gatt = ByteBuffer.allocate(17 + json.length).put(new byte[16]).put((byte) 2).put(json).array();
        new RdpReceiver().onReceive(app, new Intent("com.motorola.bleservice.action.GATT_DATA_RECEIVED")
                .putExtra("data", gatt).putExtra("address", "00:11:22:33:44:55"));
        assertEquals("t0k", pc.next(0, 20).get("token").getAsString());
        client = linked.poll(10, TimeUnit.SECONDS);
        assertEquals(100, client.getServiceId());
    }

    @After
    public void tearDown() throws Exception {
        manager.closeWebSocket(PC_ID, "test over");
        pc.stop();
    }

    @Test
    public void pcLinksExchangesMessagesAndIsTrustedUntilForgotten() throws Exception {
        manager.sendData(client, "{\"ask\":\"ping\"}");
        assertEquals("ping", pc.next(100, 10).get("ask").getAsString());
        pc.conn.send("{\"serviceId\":100,\"data\":{\"answer\":\"pong\"}}");
        assertTrue(heard.poll(10, TimeUnit.SECONDS).contains("pong"));

        // The user keeps the pairing: the key goes to the PC, which confirms it, and the PC is trusted.
        PairServiceHelper.getInstance(app).showKeepPairingActivity(client);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Robolectric.buildActivity(KeepPairingActivity.class,
                started("com.motorola.mobiledesktop.action.OPEN_KEEP_PAIRING_VIEW")).setup();
        assertEquals(1, pc.next(0, 10).get("cmd").getAsInt());
        pc.conn.send("{\"serviceId\":0,\"data\":{\"cmd\":1,\"device\":{\"deviceId\":\"PC-REAL\",\"sn\":\"SN1\"}}}");
        for (int i = 0; i < 50 && !DeviceHelper.getInstance().isPairedByDeviceId(app, PC_ID); i++) {
            Thread.sleep(100);
        }
        assertTrue(DeviceHelper.getInstance().isPairedByDeviceId(app, PC_ID));

        // Settings lists the trusted PC; forgetting it tells the PC and drops the key.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView trusted = settings.findViewById(R.id.trusted_devices_list_view);
        for (int i = 0; i < 50 && trusted.getCount() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Office PC", ((PairedDevice) trusted.getItemAtPosition(0)).deviceName);
        trusted.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pc.next(0, 10).get("cmd").getAsInt());
        assertFalse(DeviceHelper.getInstance().isPairedByDeviceId(app, PC_ID));
    }

    /** The PC asks for the phone's desktop; asked every time, the user denies, and the PC is told so (145). */
    @Test
    public void userDeniesThePcsDesktopRequest() throws Exception {
        // The desktop's service helper, a process-wide singleton, reads the setting through this test's application;
        // the capability manager, another, may still have the desktop off for an earlier test's HDMI display.
        ReflectionHelpers.setStaticField(RdpServiceHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(ReadyForCapabilityManager.class, "instance", null);
        ReadyForCapabilityManager.getInstance(app);
        RdpServiceHelper.getInstance(app);
        DesktopUtils.setAskEveryTime(app, true);
        pc.conn.send("{\"serviceId\":1,\"data\":{\"ver\":\"1.0.0\",\"cmd\":1,\"user\":\"u\",\"pass\":\"p\"}}");
        assertEquals(148, pc.next(8, 10).get("errorCode").getAsInt());
        ConnectionConfirmActivity prompt = Robolectric.buildActivity(ConnectionConfirmActivity.class,
                started("com.motorola.mobiledesktop.action.OPEN_CONNECTION_CONFIRM_VIEW")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        prompt.findViewById(R.id.no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JsonObject refusal = pc.next(1, 10);
        assertEquals(11, refusal.get("cmd").getAsInt());
        assertEquals(145, refusal.get("errorCode").getAsInt());
    }

    /** The screen the app opened for an action (through the core service, from a worker thread). */
    private Intent started(String action) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (action.equals(next.getAction())) {
                    return next;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError(action + " not started");
    }

    /** The PC: its TLS WebSocket server on loopback, which answers the phone's token check. */
    private static final class Pc extends WebSocketServer {
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        final CountDownLatch started = new CountDownLatch(1);
        final String fp;
        volatile WebSocket conn;

        Pc() throws Exception {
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

        /** The data of the next message the phone sent for a service, skipping those for other services. */
        JsonObject next(int serviceId, int seconds) throws InterruptedException {
            for (String msg; (msg = received.poll(seconds, TimeUnit.SECONDS)) != null; ) {
                JsonObject json = JsonParser.parseString(msg).getAsJsonObject();
                if (json.get("serviceId").getAsInt() == serviceId) {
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
}
