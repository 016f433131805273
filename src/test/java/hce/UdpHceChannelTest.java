/*
 * Sends one pointer message with a 2000-byte icon through a UDP channel to a loopback socket bound
 * on port 19150, and checks that it arrives as two datagrams.
 */
package hce;

import static org.junit.Assert.assertEquals;

import app.hce.HceDataMessage;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Pointer relay to a display sink: an icon larger than one MTU goes out as a first and a follow-on UDP frame. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UdpHceChannelTest {

    @Test
    public void pointerIconIsSplitIntoFramesToPort19150() throws Exception {
        try (DatagramSocket sink = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 19150))) {
            // A 5 s receive timeout makes a missing frame fail the test instead of hanging it.
            sink.setSoTimeout(5000);
            UdpHceChannel channel = new UdpHceChannel(InetAddress.getLoopbackAddress());
            new HceDataMessage(10, 20, 3, 4, 7, new byte[2000]).send(channel);

            byte[] buffer = new byte[2048];
            DatagramPacket first = new DatagramPacket(buffer, buffer.length);
            sink.receive(first);
            // The first frame fills 1472 bytes and starts with type 2, and the second starts with
            // type 3. The first frame holds an 18-byte header and 1454 icon bytes. The second
            // holds a 13-byte header and the remaining 546 bytes, so its length is 2000 - 1454 +
            // 13 = 559.
            assertEquals(1472, first.getLength());
            assertEquals(2, buffer[0]);

            DatagramPacket next = new DatagramPacket(new byte[2048], 2048);
            sink.receive(next);
            assertEquals(3, next.getData()[0]);
            assertEquals(2000 - (1472 - 18) + 13, next.getLength());
            channel.close();
        }
    }
}
