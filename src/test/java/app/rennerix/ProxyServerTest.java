/*
 * Runs the SOCKS5 proxy against a fake PC. linkPc gives UsbChannelManager a provider whose writes
 * are queued in toPc and whose listener is kept in fromPc for injecting the PC's frames. Each test
 * opens a loopback SOCKS5 connection to port 8080. It then decodes what reached toPc with a fresh
 * PacketCodec and answers through fromPc. tearDown stops the proxy and removes the provider, so
 * the next test starts unlinked.
 */
package app.rennerix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.os.SystemClock;

import androidx.test.core.app.ApplicationProvider;

import com.motorola.mobiledesktop.connectivity.rennerix.UsbChannelProvider;
import com.motorola.mobiledesktop.connectivity.rennerix.UsbInputListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A SOCKS5 client on loopback reaches the PC through framed packets on the USB link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProxyServerTest {
    private final BlockingQueue<byte[]> toPc = new LinkedBlockingQueue<>();
    /**
     * Set by observeInput when the channel registers its listener.
     */
    private UsbInputListener fromPc;
    private ProxyServer proxy;

    @After
    public void tearDown() {
        proxy.stop();
        // Clearing the provider keeps the singleton channel manager from carrying this test's fake
        // PC into the next test.
        UsbChannelManager.getInstance().setProvider(null);
    }

    @Test
    public void socksConnectionIsTunnelledBothWays() throws Exception {
        linkPc();
        try (Socket socket = connectToPort8080()) {
            OutputStream out = socket.getOutputStream();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out.write("hello".getBytes(StandardCharsets.UTF_8));
            // Waits up to 5 s for the first buffer the proxy writes to the USB link.
            byte[] sent = toPc.poll(5, TimeUnit.SECONDS);
            List<PacketCodec.Frame> frames = new PacketCodec(1).parseFrames(sent, sent.length, null);
            PacketCodec.Frame frame = frames.get(0);
            // The frame targets the port named in the SOCKS request, 8080 (0x1F90).
            assertEquals(8080, frame.targetId);
            assertEquals("hello", new String(frame.payload, StandardCharsets.UTF_8));

            // The reply reuses the ids of the frame the proxy sent, in the same order, so it
            // reaches the same tunnelled connection; 5 is the payload length.
            byte[] reply = new PacketCodec(1).encodeData(0, frame.sourceId, frame.targetId,
                    "world".getBytes(StandardCharsets.UTF_8), 5);
            // Injected as if it had been read from USB; the proxy must then write the payload to
            // the local socket, which is read with the 5 s timeout.
            fromPc.onUsbInput(reply, reply.length);
            byte[] received = new byte[5];
            in.readFully(received);
            assertEquals("world", new String(received, StandardCharsets.UTF_8));
        }
    }

    @Test
    public void closingTheLocalClientTellsThePc() throws Exception {
        linkPc();
        try (Socket socket = connectToPort8080()) {
            socket.getOutputStream().write("hello".getBytes(StandardCharsets.UTF_8));
            assertNotNull(toPc.poll(5, TimeUnit.SECONDS));
        }
        // the local client has closed its connection: the PC gets the disconnect frame (kind 3)
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            byte[] sent = toPc.poll(500, TimeUnit.MILLISECONDS);
            // An empty poll only means 500 ms without output; the deadline, not one empty poll,
            // ends the wait.
            if (sent == null) continue;
            for (PacketCodec.Frame frame : new PacketCodec(1).parseFrames(sent, sent.length, null)) {
                if (frame.kind == 3) return;
            }
        }
        fail("no disconnect sent after the local client closed");
    }

    @Test
    public void framesHeldForAGapAreAckedOnceItIsFilled() throws Exception {
        linkPc();
        try (Socket socket = connectToPort8080()) {
            OutputStream out = socket.getOutputStream();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out.write("hello".getBytes(StandardCharsets.UTF_8));
            byte[] sent = toPc.poll(5, TimeUnit.SECONDS);
            PacketCodec.Frame frame = new PacketCodec(1).parseFrames(sent, sent.length, null).get(0);

            // the PC's frames 1, 2 and 3 arrive as 1, 3, 2: 3 is held until 2 fills the gap
            PacketCodec pcCodec = new PacketCodec(1);
            byte[][] pcFrames = new byte[3][];
            for (int i = 0; i < 3; i++) {
                pcFrames[i] = pcCodec.encodeData(0, frame.sourceId, frame.targetId, new byte[]{(byte) ('a' + i)}, 1);
            }
            for (int i : new int[]{0, 2, 1}) {
                fromPc.onUsbInput(pcFrames[i], pcFrames[i].length);
            }
            byte[] received = new byte[3];
            // Reading exactly "abc" proves the proxy ordered the frames by data id before writing
            // them, not in arrival order, which would give "acb".
            in.readFully(received);
            assertEquals("abc", new String(received, StandardCharsets.UTF_8));

            // the PC is told that frame 3 arrived (kind 2), so it stops resending; the channel's timers run on the
            // test's clock
            long deadline = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < deadline) {
                // Each sleep moves Robolectric's clock forward, which lets the channel's ack timer
                // fire.
                SystemClock.sleep(100);
                byte[] reply = toPc.poll(200, TimeUnit.MILLISECONDS);
                if (reply == null) continue;
                for (PacketCodec.Frame f : new PacketCodec(1).parseFrames(reply, reply.length, null)) {
                    // Only an ack naming id 3 ends the test; acks for other ids are passed over.
                    if (f.kind == 2 && f.dataId == 3) return;
                }
            }
            fail("no ack for the frames delivered after the gap");
        }
    }

    /** Hands the USB channel a PC that keeps what it is sent, and starts the proxy. */
    private void linkPc() {
        UsbChannelManager.getInstance().setProvider(new UsbChannelProvider() {
            public int getUseVersion() {
                // Matches the PacketCodec(1) the tests use to read and write frames.
                return 1;
            }

            public void observeInput(UsbInputListener listener) {
                fromPc = listener;
            }

            public boolean write(byte[] buffer, int length) {
                // Only the written bytes are copied into the queue, so later reuse of the caller's
                // buffer cannot change them; returning true reports each write as delivered.
                toPc.add(Arrays.copyOf(buffer, length));
                return true;
            }
        });
        proxy = new ProxyServer(ApplicationProvider.getApplicationContext());
    }

    /** A SOCKS5 client on loopback, without authentication, connected through the proxy to the PC's port 8080. */
    private Socket connectToPort8080() throws IOException {
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), proxy.getPort());
        socket.setSoTimeout(5000);
        OutputStream out = socket.getOutputStream();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        // SOCKS5 greeting: version 5, one method, method 0 (no authentication).
        out.write(new byte[]{5, 1, 0});
        byte[] auth = new byte[2];
        in.readFully(auth);
        // the proxy reads each handshake step with its 100 ms socket timeout: the request follows at once
        out.write(new byte[]{5, 1, 0, 1, 127, 0, 0, 1, 0x1F, (byte) 0x90});
        // The proxy must answer version 5 and pick method 0.
        assertArrayEquals(new byte[]{5, 0}, auth);
        // The 10-byte CONNECT reply (version, status, reserved, address type, four address bytes,
        // two port bytes) is read and discarded, so the stream then carries only tunnelled data.
        in.readFully(new byte[10]);
        return socket;
    }
}
