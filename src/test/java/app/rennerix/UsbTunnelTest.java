package app.rennerix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.motorola.mobiledesktop.PlainAppStart;
import com.motorola.mobiledesktop.desktop.AccessoryHandlerActivity;
import com.motorola.mobiledesktop.manager.RdpNetworkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.FileDescriptor;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;

import sun.misc.Unsafe;

/**
 * A PC as USB host attaches the phone as its accessory; after the handshake the tunnel is up and the PC
 * reaches a server on the phone's loopback through framed packets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = UsbTunnelTest.ShadowUsbHost.class)
public class UsbTunnelTest {

    @Test
    public void accessoryHandshakeOpensTheTunnel() throws Exception {
        Application app = PlainAppStart.start();
        // Process-wide singletons that an earlier test in this JVM may have made on its own application (whose
        // receivers are gone) are made anew on this one.
        ReflectionHelpers.setStaticField(UsbAccessoryChannel.class, "instance", null);
        ReflectionHelpers.setStaticField(RdpNetworkManager.class, "sInstance", null);
        RdpNetworkManager network = RdpNetworkManager.getInstance(app);
        ServerSocketChannel usb = ServerSocketChannel.open();
        usb.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        SocketChannel phoneEnd = SocketChannel.open(usb.getLocalAddress());
        ShadowUsbHost.link = accessoryLink(phoneEnd);
        Socket pc = usb.accept().socket();
        pc.setSoTimeout(5000);
        DataInputStream fromPhone = new DataInputStream(pc.getInputStream());
        OutputStream toPhone = pc.getOutputStream();

        UsbAccessory accessory = new UsbAccessory("Motorola", "Ready For PC", "", "1", "", "PC-1");
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).grantPermission(accessory);
        Robolectric.buildActivity(AccessoryHandlerActivity.class, new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED)
                .putExtra(UsbManager.EXTRA_ACCESSORY, accessory)).setup();

        byte[] hello = new byte[8];
        fromPhone.readFully(hello);
        assertEquals("MOTOR4", new String(hello, 0, 6, StandardCharsets.US_ASCII));
        toPhone.write(new byte[]{'M', 'O', 'T', 'O', 'R', 'F', 'A', 0, 1});
        byte[] version = new byte[5];
        fromPhone.readFully(version);
        assertArrayEquals(new byte[]{'V', 'E', 'R', 0, 1}, version);
        toPhone.write(version);

        for (int i = 0; i < 50 && !network.isRenneRixConnected(); i++) {
            Thread.sleep(100);
        }
        assertTrue(network.getRenneRixPort() > 0);

        // The PC opens a connection to a server on the phone's loopback through the tunnel.
        try (ServerSocket phoneServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            PacketCodec codec = new PacketCodec(1);
            byte[] hi = "hi".getBytes(StandardCharsets.UTF_8);
            byte[] frame = codec.encodeData(0, 40000, phoneServer.getLocalPort(), hi, hi.length);
            toPhone.write(frame);
            Socket accepted = phoneServer.accept();
            byte[] got = new byte[2];
            new DataInputStream(accepted.getInputStream()).readFully(got);
            assertEquals("hi", new String(got, StandardCharsets.UTF_8));
            accepted.getOutputStream().write("ok".getBytes(StandardCharsets.UTF_8));
            byte[] buffer = new byte[4096];
            String reply = null;
            while (reply == null) {
                for (PacketCodec.Frame f : codec.parseFrames(buffer, pc.getInputStream().read(buffer), null)) {
                    reply = f.isData() ? new String(f.payload, StandardCharsets.UTF_8) : reply;
                }
            }
            assertEquals("ok", reply);
        }

        // Unplugged, the link ends and the tunnel closes.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        shadowOf(Looper.getMainLooper()).idle();
        pc.close();
        for (int i = 0; i < 50 && network.isRenneRixConnected(); i++) {
            Thread.sleep(100);
        }
        assertFalse(network.isRenneRixConnected());
    }

    /** The accessory's descriptor, read and written both ways as on a phone: the phone's end of a socket to the PC. */
    private static ParcelFileDescriptor accessoryLink(SocketChannel phoneEnd) throws Exception {
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        Object fd = unsafe.getObject(phoneEnd, unsafe.objectFieldOffset(phoneEnd.getClass().getDeclaredField("fd")));
        // Robolectric's descriptor wraps one that holds the socket's.
        return new ParcelFileDescriptor(new ParcelFileDescriptor((FileDescriptor) fd));
    }

    /** The USB host side: the attached accessory opens onto the link to the PC. */
    @Implements(UsbManager.class)
    public static class ShadowUsbHost extends ShadowUsbManager {
        static ParcelFileDescriptor link;

        @Implementation
        protected ParcelFileDescriptor openAccessory(UsbAccessory accessory) {
            return link;
        }
    }
}
