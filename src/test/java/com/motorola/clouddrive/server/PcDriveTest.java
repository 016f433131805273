package com.motorola.clouddrive.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.motorola.clouddrive.server.DriveServerTest.Reply;
import com.motorola.clouddrive.server.data.SocketPacket.Type;
import com.motorola.mobiledesktop.FreshCore;
import com.motorola.mobiledesktop.connectivity.LoopbackPc;
import com.motorola.mobiledesktop.drive.TestDriveActivity;
import com.motorola.mobiledesktop.service.FileExplorerServiceHelper;
import com.motorola.readyfor.plugin.appstreaming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * A linked PC asks for the phone's drive (service 20); FileExplorerServiceHelper answers the handshake with
 * a token and starts DriveService; the PC opens its TLS server, checks the certificate against fp, signs in with the
 * token, lists the phone's storage and reads a file. The token serves one sign-in only; the PC's access ends with
 * the session.
 */
@RunWith(RobolectricTestRunner.class)
public class PcDriveTest {

    @Test
    public void linkedPcBrowsesPhoneStorageThroughTheDriveServer() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // the phone's shared storage
        ShadowEnvironment.addExternalDir("storage");
        Files.write(new File(Environment.getExternalStorageDirectory(), "photo.txt").toPath(),
                "phone file".getBytes(StandardCharsets.UTF_8));
        // the system binds DriveService for the app; the helper is made on this test's application
        ServiceController<DriveService> drive = bindDrive(app);
        FreshCore.drop(FileExplorerServiceHelper.class);
        FileExplorerServiceHelper helper = FileExplorerServiceHelper.getInstance(app);
        LoopbackPc pc = LoopbackPc.link(app);

        pc.send("{\"serviceId\":20,\"data\":{\"ver\":\"1\",\"cmd\":0,\"data\":{\"platform\":2,\"type\":-1}}}");
        String token = pc.next(20, 10).getAsJsonObject("data").get("token").getAsString();
        pc.send("{\"serviceId\":20,\"data\":{\"ver\":\"1\",\"cmd\":1}}");
        JsonObject server = pc.next(20, 10).getAsJsonObject("data");

        SSLSocket socket = connect(server);
        byte[] der = ((X509Certificate) socket.getSession().getPeerCertificates()[0]).getEncoded();
        assertEquals(server.get("fp").getAsString(),
                Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(der), Base64.NO_WRAP));
        String auth = "{\"securityCode\":\"" + token + "\"}";
        assertEquals(Type.CLOUD_DRIVE_PKG_AUTHENTICATION.ordinal(),
                DriveServerTest.exchange(socket, 1, Type.CLOUD_DRIVE_PKG_AUTHENTICATION, auth, new byte[0]).type);
        Reply list = DriveServerTest.exchange(socket, 2, Type.CLOUD_DRIVE_PKG_FILE_NODES, "{\"fileName\":\"\\\\\"}", new byte[0]);
        assertTrue(list.json, list.json.contains("\"fileName\":\"photo.txt\""));
        Reply read = DriveServerTest.exchange(socket, 3, Type.CLOUD_DRIVE_PKG_READ_FILE,
                "{\"fileName\":\"\\\\photo.txt\",\"offset\":0,\"length\":100}", new byte[0]);
        assertEquals("phone file", new String(read.data, StandardCharsets.UTF_8));
        // the signed-in client makes the session connected, as the PC screens show it
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, helper.getStatus());

        // the handshake's token is used up: another client that offers it is refused
        SSLSocket other = connect(server);
        assertEquals(Type.CLOUD_DRIVE_PKG_ERROR_INVALID_PARAMS.ordinal(),
                DriveServerTest.exchange(other, 1, Type.CLOUD_DRIVE_PKG_AUTHENTICATION, auth, new byte[0]).type);
        other.close();

        // the session ends; the system destroys the unbound drive service, and the PC's connection is closed
        helper.disconnectDevice(LoopbackPc.PC_ID);
        shadowOf(Looper.getMainLooper()).idle();
        drive.destroy();
        assertEquals(-1, socket.getInputStream().read());
        pc.stop();
    }

    /** A handshake without data after the session's handshake: the phone answers with error 2 and closes. */
    @Test
    public void handshakeWithoutDataClosesTheSession() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        ShadowEnvironment.addExternalDir("storage");
        FreshCore.drop(FileExplorerServiceHelper.class);
        FileExplorerServiceHelper.getInstance(app);
        LoopbackPc pc = LoopbackPc.link(app);

        pc.send("{\"serviceId\":20,\"data\":{\"ver\":\"1\",\"cmd\":0,\"data\":{\"platform\":2,\"type\":-1}}}");
        pc.next(20, 10);
        pc.send("{\"serviceId\":20,\"data\":{\"ver\":\"1\",\"cmd\":0}}");
        assertEquals(2, pc.next(20, 10).getAsJsonObject("data").get("status").getAsInt());
        assertEquals(2, pc.next(20, 10).get("cmd").getAsInt());
        pc.stop();
    }

    /**
     * The drive test screen, opened while a PC's drive session runs, binds the same drive service: a client that
     * offers a code the phone never issued is still refused.
     */
    @Test
    public void driveTestScreenLetsNoClientInWithoutAnIssuedCode() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        ShadowEnvironment.addExternalDir("storage");
        ServiceController<DriveService> drive = bindDrive(app);
        FreshCore.drop(FileExplorerServiceHelper.class);
        FileExplorerServiceHelper helper = FileExplorerServiceHelper.getInstance(app);
        LoopbackPc pc = LoopbackPc.link(app);
        pc.send("{\"serviceId\":20,\"data\":{\"ver\":\"1\",\"cmd\":0,\"data\":{\"platform\":2,\"type\":-1}}}");
        pc.next(20, 10);
        pc.send("{\"serviceId\":20,\"data\":{\"ver\":\"1\",\"cmd\":1}}");
        JsonObject server = pc.next(20, 10).getAsJsonObject("data");

        ActivityController<TestDriveActivity> screen = Robolectric.buildActivity(TestDriveActivity.class).setup();
        screen.get().findViewById(R.id.start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SSLSocket socket = connect(server);
        assertEquals(Type.CLOUD_DRIVE_PKG_ERROR_INVALID_PARAMS.ordinal(), DriveServerTest.exchange(socket, 1,
                Type.CLOUD_DRIVE_PKG_AUTHENTICATION, "{\"securityCode\":\"t0k\"}", new byte[0]).type);
        socket.close();
        screen.destroy();
        helper.disconnectDevice(LoopbackPc.PC_ID);
        shadowOf(Looper.getMainLooper()).idle();
        drive.destroy();
        pc.stop();
    }

    /** The system binds DriveService for the app: its binder is what a bind to the service gets. */
    private static ServiceController<DriveService> bindDrive(Application app) {
        ServiceController<DriveService> drive = Robolectric.buildService(DriveService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DriveService.class),
                new ComponentName(app, DriveService.class), drive.get().onBind(null));
        return drive;
    }

    /** The PC's TLS client to the drive server it was told of; the certificate is checked against fp afterwards. */
    private static SSLSocket connect(JsonObject server) throws Exception {
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) { }
            public void checkServerTrusted(X509Certificate[] chain, String authType) { }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        Socket plain = new Socket(server.get("url").getAsString(), server.get("port").getAsInt());
        plain.setSoTimeout(5000);
        SSLSocket socket = (SSLSocket) tls.getSocketFactory().createSocket(plain, plain.getInetAddress().getHostAddress(),
                plain.getPort(), true);
        socket.startHandshake();
        return socket;
    }
}
