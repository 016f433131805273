/*
 * Runs DriveServer on a real loopback socket pair and drives it with hand-built packets from the
 * PC side. Each test gets a listener on a free port, a PC socket with a 5 s read timeout, and a
 * server on the accepted end that treats only "secret" as a valid token. exchange writes one
 * request, reads one reply and checks that the reply names the request id; PcDriveTest reuses it.
 * The tests cover authentication followed by file creation and writing, refusal of a wrong token,
 * and the disconnect callback when the PC closes.
 */
package com.motorola.clouddrive.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.motorola.clouddrive.server.data.SocketPacket.Type;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/** The PC drive protocol on a loopback socket: the token gate, then files written into phone storage. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DriveServerTest {
    private ServerSocket listener;
    private Socket pc;
    private DriveServer server;

    @Before
    public void connect() throws Exception {
        // Port 0 picks a free port and the backlog of 1 is enough for one pending client at a
        // time.
        listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Connecting before accept works because the connection waits in the backlog; accept then
        // returns at once on the same thread.
        pc = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
        pc.setSoTimeout(5000);
        // A null listener is passed here; only the hang-up test supplies one.
        server = new DriveServer(ApplicationProvider.getApplicationContext(), listener.accept(), null,
                token -> "secret".equals(token));
        server.start();
    }

    @After
    public void close() throws Exception {
        pc.close();
        listener.close();
    }

    private int send(int id, Type type, String json, byte[] data) throws Exception {
        // Returns only the reply's type ordinal, which the tests compare with the expected packet
        // type.
        return exchange(pc, id, type, json, data).type;
    }

    /** A reply of the drive: its type, JSON and data. */
    static final class Reply {
        int type;
        String json;
        byte[] data;
    }

    /** The PC sends a packet on its socket and reads the drive's reply to it. */
    static Reply exchange(Socket pc, int id, Type type, String json, byte[] data) throws Exception {
        byte[] j = json.getBytes(StandardCharsets.UTF_8);
        // The 20-byte header is five little-endian ints. The length field counts everything after
        // itself: for {"securityCode":"secret"} (25 bytes, no data) it is 16 + 25 = 41 in a
        // 45-byte packet.
        ByteBuffer b = ByteBuffer.allocate(20 + j.length + data.length).order(ByteOrder.LITTLE_ENDIAN);
        // The third int is always 0 in requests; in replies that position holds the id being
        // answered.
        b.putInt(16 + j.length + data.length).putInt(id).putInt(0).putInt(type.ordinal()).putInt(j.length).put(j).put(data);
        OutputStream out = pc.getOutputStream();
        out.write(b.array());
        out.flush();
        // reply: length, id, reply id, type, json length, json, data
        DataInputStream in = new DataInputStream(pc.getInputStream());
        byte[] head = new byte[20];
        in.readFully(head);
        ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        // The reply's length field also counts 16 header bytes after itself, so subtracting 16
        // leaves the JSON and data.
        byte[] rest = new byte[h.getInt(0) - 16];
        in.readFully(rest);
        // Fails if the reply at hand answers a different request.
        assertEquals(id, h.getInt(8));
        Reply reply = new Reply();
        reply.type = h.getInt(12);
        reply.json = new String(rest, 0, h.getInt(16), StandardCharsets.UTF_8);
        // Whatever follows the JSON, up to the stated length, is the binary data.
        reply.data = Arrays.copyOfRange(rest, h.getInt(16), rest.length);
        return reply;
    }

    @Test
    public void approvedClientWritesAFileIntoStorage() throws Exception {
        // A successful request is answered with a packet of the same type.
        assertEquals(Type.CLOUD_DRIVE_PKG_AUTHENTICATION.ordinal(), send(1, Type.CLOUD_DRIVE_PKG_AUTHENTICATION, "{\"securityCode\":\"secret\"}", new byte[0]));
        // The JSON value is a backslash followed by note.txt, which the file check below finds at
        // the external storage root.
        assertEquals(Type.CLOUD_DRIVE_PKG_CREATE_FILE.ordinal(), send(2, Type.CLOUD_DRIVE_PKG_CREATE_FILE, "{\"fileName\":\"\\\\note.txt\"}", new byte[0]));
        byte[] text = "from the PC".getBytes(StandardCharsets.UTF_8);
        // Offset 0 writes the text from the file's start; the file holds exactly these bytes
        // afterwards.
        assertEquals(Type.CLOUD_DRIVE_PKG_WRITE_FILE.ordinal(), send(3, Type.CLOUD_DRIVE_PKG_WRITE_FILE, "{\"fileName\":\"\\\\note.txt\",\"offset\":0}", text));
        File file = new File(Environment.getExternalStorageDirectory(), "note.txt");
        assertEquals("from the PC", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void wrongTokenIsRefused() throws Exception {
        // The wrong code is answered with the invalid-params type instead of the authentication
        // type.
        assertEquals(Type.CLOUD_DRIVE_PKG_ERROR_INVALID_PARAMS.ordinal(), send(1, Type.CLOUD_DRIVE_PKG_AUTHENTICATION, "{\"securityCode\":\"guess\"}", new byte[0]));
        OutputStream out = pc.getOutputStream();
        ByteBuffer b = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
        // A header-only packet: length 16, id 2, no JSON or data.
        b.putInt(16).putInt(2).putInt(0).putInt(Type.CLOUD_DRIVE_PKG_DISK_INFORMATION.ordinal()).putInt(0);
        out.write(b.array());
        out.flush();
        // Gives the server time to answer, so that nothing available afterwards means no reply was
        // sent.
        Thread.sleep(300);
        // an unapproved request gets no answer
        InputStream in = pc.getInputStream();
        assertFalse(in.available() > 0);
    }

    @Test
    public void pcThatHangsUpEndsTheSession() throws Exception {
        AtomicBoolean ended = new AtomicBoolean();
        // A second client on the same listener; the first was already accepted in connect, so the
        // backlog has room.
        Socket other = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
        new DriveServer(ApplicationProvider.getApplicationContext(), listener.accept(), new DriveServer.OnDriveClientListener() {
            @Override
            public void onClientConnected(DriveServer server) { }

            @Override
            public void onClientDisconnected(DriveServer server) {
                ended.set(true);
            }
        }, token -> "secret".equals(token)).start();
        // Closing the PC end makes the server's reads reach end of stream.
        other.close();
        // Waits at most 100 rounds of 20 ms, about 2 s, idling the main looper each round so work
        // queued there can run.
        for (int i = 0; i < 100 && !ended.get(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ended.get());
    }
}
